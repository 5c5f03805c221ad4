package com.dalsanix.anywhereworks.object;

/**
 * The query of one page of the full-history (inbox) API: which asset account and folder label,
 * the page size, filters, and an optional time window. Unset window ends are null.
 */
public class FullHistoryParamJDO {

    private String uniquePin;
    private String label;
    private String accountNumber;
    private int size;
    private boolean callConclusion;
    private boolean needReadInteraction = true;
    private Long fromDate;
    private Long toDate;

    public FullHistoryParamJDO() {
    }

    /**
     * The asset account id.
     */
    public String getUniquePin() {
        return uniquePin;
    }

    public void setUniquePin(String uniquePin) {
        this.uniquePin = uniquePin;
    }

    /**
     * The folder, lower case, for example "inbox".
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Restricts the page to one account number; null for all.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean getCallConclusion() {
        return callConclusion;
    }

    public void setCallConclusion(boolean callConclusion) {
        this.callConclusion = callConclusion;
    }

    /**
     * False to leave read interactions out.
     */
    public boolean getNeedReadInteraction() {
        return needReadInteraction;
    }

    public void setNeedReadInteraction(boolean needReadInteraction) {
        this.needReadInteraction = needReadInteraction;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public Long getToDate() {
        return toDate;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }
}
