/*
 * Callbacks to display a company and toggle a saving state; not a BaseView.
 */
package contracts

import com.dalsanix.anywhereworks.`object`.CompanyJDO

/**
 * Interface for company-related views
 */
interface CompanyView {
    fun showCompany(company: CompanyJDO)
    fun setSaving(isSaving: Boolean)
}
