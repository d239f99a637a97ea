package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

/**
 * Stand-in for the JDK class of this name, which older JDKs had and JDK 17 no longer has: the
 * implementation that javax.security.cert.X509Certificate.getInstance loads (security property
 * cert.provider.x509v1) when a TLS provider answers SSLSession.getPeerCertificateChain(), as the
 * app's QliqHostnameVerifier asks. It wraps a java.security.cert.X509Certificate. It must be on
 * the boot class path (-Xbootclasspath/a:), where getInstance looks for it.
 */
@SuppressWarnings({"deprecation", "removal"})
public class X509V1CertImpl extends X509Certificate {
  private final java.security.cert.X509Certificate cert;

  public X509V1CertImpl(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  public X509V1CertImpl(InputStream in) throws CertificateException {
    try {
      cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    } catch (java.security.cert.CertificateException e) {
      throw new CertificateException(e.getMessage());
    }
  }

  @Override
  public byte[] getEncoded() throws CertificateEncodingException {
    try {
      return cert.getEncoded();
    } catch (java.security.cert.CertificateEncodingException e) {
      throw new CertificateEncodingException(e.getMessage());
    }
  }

  @Override
  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
      NoSuchProviderException, SignatureException {
    try {
      cert.verify(key);
    } catch (java.security.cert.CertificateException e) {
      throw new CertificateException(e.getMessage());
    }
  }

  @Override
  public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    try {
      cert.verify(key, sigProvider);
    } catch (java.security.cert.CertificateException e) {
      throw new CertificateException(e.getMessage());
    }
  }

  @Override
  public String toString() {
    return cert.toString();
  }

  @Override
  public PublicKey getPublicKey() {
    return cert.getPublicKey();
  }

  @Override
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    checkValidity(new Date());
  }

  @Override
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    try {
      cert.checkValidity(date);
    } catch (java.security.cert.CertificateExpiredException e) {
      throw new CertificateExpiredException(e.getMessage());
    } catch (java.security.cert.CertificateNotYetValidException e) {
      throw new CertificateNotYetValidException(e.getMessage());
    }
  }

  @Override
  public int getVersion() {
    return cert.getVersion() - 1;
  }

  @Override
  public BigInteger getSerialNumber() {
    return cert.getSerialNumber();
  }

  @Override
  public Principal getIssuerDN() {
    return cert.getIssuerDN();
  }

  @Override
  public Principal getSubjectDN() {
    return cert.getSubjectDN();
  }

  @Override
  public Date getNotBefore() {
    return cert.getNotBefore();
  }

  @Override
  public Date getNotAfter() {
    return cert.getNotAfter();
  }

  @Override
  public String getSigAlgName() {
    return cert.getSigAlgName();
  }

  @Override
  public String getSigAlgOID() {
    return cert.getSigAlgOID();
  }

  @Override
  public byte[] getSigAlgParams() {
    return cert.getSigAlgParams();
  }
}
