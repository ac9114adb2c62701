package com.obrerel.kit.widget.expandableTextView.utils;

/**
 * Whether an ExpandableTextView shows its whole text (expand) or only its first lines (contract).
 */
public enum StatusType {
    STATUS_EXPAND,
    STATUS_CONTRACT
}
