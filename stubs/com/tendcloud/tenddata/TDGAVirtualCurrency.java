/*
 * Stand-in for TalkingData's virtual currency reports: records them through TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
			String currencyType, double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("chargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
				+ currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("chargeSuccess " + orderId);
	}
}
