/*
 * Runs checks on how the app was built and installed: signing certificate, installer, debuggable
 * flag and emulator traits. isCertificateValid hashes the first signing certificate with SHA-1,
 * formats it as upper-case hex and compares it with text decrypted from an asset using the
 * embedded RSA public key. isBuildModified inverts that result and can show a dialog. Any failure
 * on the way counts as an invalid certificate. The no-argument overloads use Util.context.
 */
package com.veldatro.security;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.RGDialog;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class SecurityUtil
{
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCkq49aSyBFiILkjfo/Sa3TV4W5F8JcXvHuy56wXPIpjv+Vni7XjKS/oydQGikrtKNO1TEPALNOQ+MuZl3GkwaUypUn+kn3j2qJU9HaCId5d3/CaHwOAd3/CD0qpLuQExlpGmc1yj51fupAPaABNh4XbuWqg7qfhAgRiUAimeKfwIDAQAB";

	/**
	 * Byte 0x0A gives "a", padded to "0a"; byte -1 gives "ffffffff", cut to "ff". Output has no
	 * separators and is upper-cased, so a 20-byte SHA-1 digest becomes 40 characters.
	 */
	private static String byte2HexFormatted(byte[] arr)
	{
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++)
		{
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1) h = "0" + h;
			// negative bytes are sign-extended; keep only the low byte
			if (l > 2) h = h.substring(l - 2, l);
			str.append(h);
		}
		return str.toString().toUpperCase();
	}

	/**
	 * Decrypts Base64 input with the public key, so it reads text produced with the matching
	 * private key; any failure returns null.
	 */
	public static String decrypt(String decryptText)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA");
			PublicKey key = getPublicKey(PUBLIC_KEY);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(decryptText, Base64.DEFAULT)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	public static String getInstallerName()
	{
		return getInstallerName(Util.context);
	}

	/**
	 * getInstallerPackageName returns null when no installer is recorded; that case is reported as
	 * "Unknown".
	 */
	public static String getInstallerName(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String installer = pm.getInstallerPackageName(context.getPackageName());
		if (installer == null)
			installer = "Unknown";
		return installer;

	}

	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo encoding; returns null on failure, which
	 * makes decrypt fail and return null.
	 */
	public static PublicKey getPublicKey(String key)
	{
		try
		{
			byte[] byteKey = Base64.decode(key.getBytes(), Base64.DEFAULT);
			X509EncodedKeySpec X509publicKey = new X509EncodedKeySpec(byteKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");

			return kf.generatePublic(X509publicKey);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isBuildInstalledFromPlayStore()
	{
		return isBuildInstalledFromPlayStore(Util.context);
	}

	public static boolean isBuildInstalledFromPlayStore(Context context)
	{
		return verifyInstaller(context);

	}

	public static boolean isBuildModified()
	{
		return isBuildModified(Util.context, false);
	}

	/**
	 * Returns true when the certificate check fails; the dialog is shown only when showDialog is
	 * true, and context must then be an Activity.
	 */
	public static boolean isBuildModified(Context context, boolean showDialog)
	{
		boolean result = isCertificateValid(context);
		if (!result)
		{
			RGPluginsLog.d("Show Pirated Build Popup");
			if (showDialog)
			{
				showDialogForPiracy(context);
			}
		}
		return !result;
	}

	private static boolean isCertificateValid(Context context)
	{
		try
		{
			// Only the first signature is compared.
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures.length > 0)
			{
				Signature signature = signatures[0];
				byte[] rawCert = signature.toByteArray();
				// This digest of the same bytes is only logged as Base64 and takes no part in the
				// comparison.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				RGPluginsLog.d("Current Signature:" + Base64.encodeToString(md.digest(), 0));
				final CertificateFactory certFactory = CertificateFactory.getInstance("X509");
				final InputStream certStream = new ByteArrayInputStream(rawCert);
				final X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
				final MessageDigest sha = MessageDigest.getInstance("SHA");
				final byte[] derEnc = x509Cert.getEncoded();
				final byte[] digErr = sha.digest(derEnc);
				String hex2 = byte2HexFormatted(digErr);

				try
				{
					// the asset holds the expected certificate hash, readable only with the public key
					String jsonFile = Util.readFileFromAsset(context, "file_temp.txt");
					String orignalSignatureText = SecurityUtil.decrypt(jsonFile);
					// Removing colons lets a fingerprint written as "AB:CD" match "ABCD". A null
					// from decrypt throws here, is caught below, and the method returns false.
					orignalSignatureText = orignalSignatureText.replaceAll(":", "");
					RGPluginsLog.d("Current Hex:" + hex2);
					RGPluginsLog.d("Original Hex:" + orignalSignatureText);
					return orignalSignatureText.equalsIgnoreCase(hex2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isDebuggable(Context context)
	{
		// True when the manifest marks the app debuggable.
		return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

	}

	public static boolean isEmulator()
	{
		RGPluginsLog.d("FINGERPRINT:" + Build.FINGERPRINT);
		RGPluginsLog.d("MODEL:" + Build.MODEL);
		RGPluginsLog.d("MANUFACTURER:" + Build.MANUFACTURER);
		RGPluginsLog.d("BRAND:" + Build.BRAND);
		RGPluginsLog.d("PRODUCT:" + Build.PRODUCT);
		RGPluginsLog.d("HARDWARE:" + Build.HARDWARE);

		// True if any one build property matches a known emulator pattern; this is a heuristic,
		// and a device with such values also counts.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("golfdish");
	}

	/**
	 * context must be an Activity; the positive button only dismisses, the negative button
	 * finishes the Activity, and the third label is empty.
	 */
	private static void showDialogForPiracy(final Context context)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				String message = context.getString(R.string.build_piracy_popup_msg);
				RGDialog.getDialog(context, message, "Continue",
						"Exit Game", "", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int option)
							{
								switch (option)
								{
								case DialogInterface.BUTTON_POSITIVE:
									dialog.cancel();
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									((Activity) context).finish();
									break;
								default:
									break;
								}
							}
						}
								).show();
			}
		});
	}

	private static boolean verifyInstaller(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String installer = pm.getInstallerPackageName(context.getPackageName());
		// A null installer, as for a sideloaded app, yields false.
		return installer != null && installer.startsWith("com.android.vending");
	}
}
