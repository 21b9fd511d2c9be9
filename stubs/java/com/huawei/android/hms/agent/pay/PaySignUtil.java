/*
 * Stand-in for the Huawei HMS agent's PaySignUtil, doing the real work with java.security:
 * the sign string of a request's or result's public fields (sorted key=value pairs joined
 * with &, leaving out sign and empty values), SHA256withRSA signatures made with a PKCS#8
 * private key and checked with an X.509 public key (keys and signatures in Base64).
 */
package com.huawei.android.hms.agent.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {
	private static final String ALGORITHM = "SHA256withRSA";

	public static String getStringForSign(Object fields) {
		TreeMap<String, String> sorted = new TreeMap<>();
		try {
			for (Field f : fields.getClass().getFields()) {
				Object value = f.get(fields);
				if (!Modifier.isStatic(f.getModifiers()) && !"sign".equals(f.getName())
						&& value != null && !value.toString().isEmpty()) {
					sorted.put(f.getName(), value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** Returns the Base64 signature of content, null on failure (e.g. no key). */
	public static String rsaSign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			return null;
		}
	}

	/** Checks the sign field of a result against its sign string; false on failure. */
	public static boolean checkSign(Object result, String publicKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey))));
			signature.update(getStringForSign(result).getBytes(StandardCharsets.UTF_8));
			String sign = (String) result.getClass().getField("sign").get(result);
			return signature.verify(Base64.getMimeDecoder().decode(sign));
		} catch (Exception e) {
			return false;
		}
	}
}
