package com.evvobex.alchemyclassichd.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * A purchase as the billing service reports it: the product id, the developer payload,
 * the signed purchase data and its signature.
 */
public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String developerPayload, String originalJson, String signature) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Tells whether the signature of the purchase data verifies with the given public key
	 * (Base64, X.509). An empty key verifies nothing.
	 */
	public boolean isSignedBy(String base64PublicKey) {
		// Any empty input gives false before any crypto class is touched.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(originalJson) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is the Base64 of an X.509 public key; a malformed key throws and so reads as
			// unverified.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
			// The signed bytes are the stored purchase JSON encoded as UTF-8.
			verifier.update(originalJson.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ")";
	}
}
