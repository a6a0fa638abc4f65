/*
 * Static wrappers that send login, sign-up, level, stage and purchase events to AdBrixRm and
 * AbxCommon. No state is kept besides the fixed stage list that filters which stages get reported.
 */
package kr.co.meltazo.escape;

import android.util.Log;

import com.igaworks.v2.abxExtensionApi.AbxCommon;
import com.igaworks.v2.core.AdBrixRm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBrixEvents {

	/**
	 * Only these stages are reported, and logStage ignores every other value. The values must be
	 * exact stage numbers, and their order does not matter.
	 */
	static int[] stageLevels = {1,3,4,7,10,15,18,30,50};
	public static void loginGuest() {
		AdBrixRm.login("");
	}

	public static void logLevel(int level) {
		AdBrixRm.event("level_" + level);
	}

	public static void login(String dranotoID) {
		AdBrixRm.login(dranotoID);
	}

	/**
	 * Reports one unit of productId at price in KRW under category ChargeGem. The product ID is
	 * also used as its name.
	 */
	public static void recordPurchase(String transactionId, String productId, double price) {
		AdBrixRm.CommerceProductModel product = new AdBrixRm.CommerceProductModel()
	    	.setProductID(productId)
	    	.setProductName(productId)
	    	.setPrice(price)
	    	.setQuantity(1)
	    	.setDiscount(0)
	    	.setCurrency(AdBrixRm.Currency.KR_KRW).setCategory(new AdBrixRm.CommerceCategoriesModel ()
	    			.setCategory("ChargeGem"));

	    ArrayList<AdBrixRm.CommerceProductModel> products = new ArrayList<AdBrixRm.CommerceProductModel>();
	    products.add(product);

	    AbxCommon.purchase(transactionId, products, 0, 0, AdBrixRm.CommercePaymentMethod.MobilePayment);
	}

	public static void logStage(int userStage) {
		// Linear search: userStage 10 matches index 4 and sends stage_10, while 11 matches nothing
		// and sends no event.
		for (int i = 0; i < stageLevels.length;++i) {
			if (stageLevels[i] == userStage) {
				AdBrixRm.event("stage_" + userStage);
				break;
			}
		}
	}

	public static void signUp(String dranotoID) {
		try {
			AdBrixRm.CommonProperties.SignUp signUp = new AdBrixRm.CommonProperties.SignUp().setProperties(new JSONObject().put("userid", dranotoID));
			AbxCommon.signUp(AdBrixRm.CommonSignUpChannel.Google, signUp);
		} catch (JSONException e) {
			Log.d("escape", e.getMessage());
			e.printStackTrace();
		}

	}
}
