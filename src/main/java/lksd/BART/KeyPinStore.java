/*
 * Lazily builds one TLS SSLContext that checks servers through CustomTrustManager. That manager is
 * backed by a key store holding only the certificates bundled under the app's "certificate/"
 * assets. getInstance creates the store on first call and getContext hands out the context.
 */
package lksd.BART;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class KeyPinStore {
    private static final String[] certificates = {"certificate1.cer", "certificate2.cer", "certificate3.cer", "certificate4.cer"};
	/**
	 * Field initializers run before the constructor body, so a missing "TLS" provider surfaces as
	 * the constructor's NoSuchAlgorithmException.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	private static KeyPinStore instance = null;

	private KeyPinStore() throws CertificateException, IOException, KeyStoreException, 
									NoSuchAlgorithmException, KeyManagementException {
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream creates an empty key store, which must be initialized before
		// entries can be added.
		trustStore.load(null, null);
        
        // Each asset is parsed as X.509 and stored under the alias "ca" plus its index, "ca0" to
        // "ca3". The stream is closed even if parsing throws, and any exception propagates out of
        // getInstance, leaving instance null so a later call tries again.
        for (int i=0; i < certificates.length; i++) {
            CertificateFactory certificate_factory = CertificateFactory.getInstance("X.509");
            InputStream in = new BufferedInputStream(
                    BART.BARTActivity.getAssets().open("certificate/" + certificates[i]));
            Certificate ca;
            try {
                ca = certificate_factory.generateCertificate(in);
                System.out.println("ca=" +
                                ((X509Certificate) ca).getSubjectDN());
            } finally {
    	    	in.close();
    	    }
	    	
    	    trustStore.setCertificateEntry("ca" + i, ca);
        }
    	// Null key managers and a null SecureRandom make the context use the platform defaults for
    	// both.
    	sslContext.init(null, new TrustManager[]{new CustomTrustManager(trustStore)}, null);
    }
    
    /**
     * Synchronizing on the class keeps concurrent first callers from building two stores.
     */
    public static synchronized KeyPinStore getInstance() throws CertificateException, 
    										IOException, KeyStoreException, 
    										NoSuchAlgorithmException, KeyManagementException {
    	if (instance == null) {
    		instance = new KeyPinStore();
    	}
    	return instance;
    }
    
    public SSLContext getContext() {
    	return sslContext;
    }
}
