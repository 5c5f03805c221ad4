package app.role

/**
 * 사용자 역할(STAFF/CUSTOMER/ACCOUNT/GUEST) 정의
 */
enum class UserRole {
    /**
     * Declaration order sets each ordinal, so reordering changes any stored ordinal.
     */
    STAFF,     // 직원
    CUSTOMER,  // 고객
    ACCOUNT,
    GUEST
}
