package contracts

import com.dalsanix.anywhereworks.`object`.CompanyJDO

/**
 * Interface for company detail views
 */
interface CompanyDetailView : BaseView {
    /**
     * companyJDO is non-null, unlike most parameters in these view contracts.
     */
    fun showCompanyDetail(companyJDO: CompanyJDO)
}
