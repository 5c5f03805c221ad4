/*
 * Marker for views tied to a fragment; it adds nothing to BaseView.
 */
package contracts

interface FragmentScopedView : BaseView
