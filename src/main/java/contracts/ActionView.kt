package contracts

/**
 * Interface for action related views
 */
interface ActionView : BaseView
