package unnamed;

import org.apache.xmlbeans.XmlObject;

/**
 * An XmlBeans element that carries the certificate, verifier and encrypted key as raw bytes.
 */
public interface EncryptedKeyCertData extends XmlObject {

    // Getter and setter for the X509 certificate value
    byte[] getX509Certificate();
    void setX509Certificate(byte[] x509Certificate);

    // Getter and setter for the Cert Verifier value
    byte[] getCertVerifier();
    void setCertVerifier(byte[] certVerifier);

    // Getter and setter for the encrypted key value
    byte[] getEncryptedKeyValue();
    void setEncryptedKeyValue(byte[] keyValue);

}
