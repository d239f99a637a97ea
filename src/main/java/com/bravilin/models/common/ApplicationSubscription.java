/*
 * Maps each enum constant to a fixed subscription string and checks it against the static list.
 * Callers must assign the list first, because a null list throws.
 */
package com.bravilin.models.common;

import java.util.List;

public class ApplicationSubscription {

	public static List<String> applicationSubscriptions;
	
	public static boolean subscriptionContains(ApplicationSubscriptionEnum applicationSubscriptionEnum){
		switch(applicationSubscriptionEnum){
			case QliqCharge:
				return applicationSubscriptions.contains("qliq_charge");
			case QliqCare:
				return applicationSubscriptions.contains("qliq_care");
			case QliqConnect:
				return applicationSubscriptions.contains("qliq_connect");
		}
		return false;
	}

	public enum ApplicationSubscriptionEnum {
		QliqCharge,
		QliqCare,
		QliqConnect;
	}

}
