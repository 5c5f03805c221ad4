package com.dalsanix.anywhereworks.data_model

/**
 * The account-deletion task the server holds for an account (the "task" of
 * AccountDeletionData). Callers only check whether one is present, so it carries no fields.
 */
class Task
