package lksd.BART;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs the default checks built from the given key store, then retries with the chain reordered.
 * Failing that, it accepts a server certificate that is itself in the store.
 */
public class CustomTrustManager
	implements X509TrustManager
{
	private final KeyStore trustStore;
	private final TrustManager[] originalTrustManagers;

	public CustomTrustManager(KeyStore ks) 
		throws NoSuchAlgorithmException, KeyStoreException
	{
		trustStore = ks;
		
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
		tmf.init(trustStore);
		// The factory is initialised with trustStore, so the default managers use that store's
		// entries as anchors.
		originalTrustManagers = tmf.getTrustManagers();
	}

	public void checkServerTrusted( X509Certificate[] chain, String authType )
		throws CertificateException
	{
		// If the default checks fail, then we'll test to see if this is a cert we really trust.
		try
		{
			for ( TrustManager tm : originalTrustManagers )
			{
				((X509TrustManager)tm).checkServerTrusted( chain, authType );
			}
		}
		catch ( CertificateException e )
		{
			/*
			* The chain may have been sent out of order, so reorder it by
			* matching the issuer and subject DN entries:
	     *    [
	     *      server certificate,
	     *      issuer/CA 1 cert,
	     *        ...
	     *      issuer/CA N cert,
	     *      root CA cert
	     *    ]
	     * The root may be self-signed.
			**/
			
			try

			{
				// Now, a different certification chain with the same certificates
				X509Certificate[] reOrderedChain = reorderCertificateChain( chain );

				// If this is actually different than the received order, and the server's own
				// certificate is still first, we'll check it out
				if ( Arrays.equals( chain, reOrderedChain ) == false
					&& chain[0].equals( reOrderedChain[0] ) )
				{
					// The recursive call repeats the default checks and the fallbacks on the
					// reordered chain.
					checkServerTrusted( reOrderedChain, authType );
					return;
				}

				// Last ditch attempt
				// See if the server's own certificate is in our trust store.
				if ( chain.length > 0 && validateCert( chain[0] ) )
				{
					return;
				}
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
			// The original failure is rethrown; exceptions from the fallbacks are only printed.
			throw e; // if we've not returned true by now, give up.
		}
	}

	private boolean validateCert( X509Certificate c )
		throws KeyStoreException
	{
		// See if this certificate is in the trust store.
		String alias = trustStore.getCertificateAlias( c );
		return( alias != null );
	}

	private X509Certificate[] reorderCertificateChain( X509Certificate[] inputOrder )
	{
		// The result has the input's length, and slots the walk never reaches stay null. An empty
		// chain makes bagLimit -1, and the exception reaches the caller's catch.
		X509Certificate[] reorderedCerts = new X509Certificate[inputOrder.length];
		List<X509Certificate> certs = Arrays.asList( inputOrder );
		int bagLimit = inputOrder.length - 1;

		// Find the root; it has no signer in the chain, or it's self signed.
		X509Certificate bag = findRootCert( certs );
		reorderedCerts[bagLimit] = bag; // the root goes last

		// Follow the chain down from the root, filling towards the front
		while ( ( bag = findSignedCert( bag, certs ) ) != null
			&& bagLimit > 0 )
		{
			// The walk stops when no certificate is issued by bag or the front of the array is
			// reached.
			reorderedCerts[--bagLimit] = bag;
		}

		return reorderedCerts;
	}

	/*
	* The root is the first cert that has no signer in the list or is self-signed.
	**/
	private X509Certificate findRootCert( List<X509Certificate> certs )
	{
		for ( X509Certificate cert : certs )
		{
			X509Certificate signer = findSigner( cert, certs );
			// findSigner returns the certificate itself when its issuer and subject DN match.
			if ( signer == null || signer.equals( cert ) )
			{	// no signer present, or self-signed
				return cert;
			}
		}
		return null ;
	}
	
	/*
	* Reverse lookup of the signer chain: find a cert issued by the signing cert.
	**/
	private X509Certificate findSignedCert( X509Certificate signingCert,
		List<X509Certificate> certs )
	{
		for ( X509Certificate cert : certs )
		{
			Principal signingCAsPrincipal = signingCert.getSubjectDN();
			Principal certPrincipal = cert.getIssuerDN();
			// Matching is by DN only; signatures are not checked here.
			if ( certPrincipal.equals( signingCAsPrincipal ) 
				&& !cert.equals( signingCert ) )
			{
				// skipping the signing cert itself avoids loopback
				return cert;
			}
		}
		return null;
	}
	
	/*
	* This does the lookup in the incoming array of certificates.
	**/
	private X509Certificate findSigner( X509Certificate cert, List<X509Certificate> certs )
	{
		for ( X509Certificate c : certs )
		{
			Principal signingCAsPrincipal = c.getSubjectDN();
			Principal certPrincipal = cert.getIssuerDN();
			if ( signingCAsPrincipal.equals( certPrincipal ) )
			{ // this is the guy who signed this cert.
				return c;
			}
		}
		return null;
	}
	
	public void checkClientTrusted( X509Certificate[] ax509certificate, String s )
	throws CertificateException
	{
		// Client certificates are not checked.
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return new X509Certificate[0];
	}
}
