/*
 * Three bare constants; the enum declares no fields or methods.
 */
package com.dalreren.constants;

/** Field names of the parsed monthly detail page. */
public enum PageNode {
	nodeMonthDesc, nodeMonthConfirmUrl, nodeMonthCancelUrl
}
