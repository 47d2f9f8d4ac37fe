package com.valderio.consult.jncryptor;

import javax.crypto.SecretKey;

/**
 * Common cryptor interface
 */
public interface JNCryptor {

	/**
	 * @return the number of iterations to use when generating the key
	 */
	public int getPBKDFIterations();

	/**
	 * @param pbkdfIterations
	 *            the number of iterations to use when generating the key
	 */
	public void setPBKDFIterations(int pbkdfIterations);

	/**
	 * Generate a key for a particular password
	 * 
	 * @param password
	 *            the password to use
	 * @return the key
	 */
	public PasswordKey getPasswordKey(char[] password) throws CryptorException;

	/**
	 * Produces a SecretKey for password
	 * 
	 * @param password
	 *            the password
	 * @param salt
	 *            the salt to use
	 * @return SecretKey to be used to encrypt / decrypt the data
	 * @throws CryptorException
	 */
	public SecretKey keyForPassword(char[] password, byte[] salt)
			throws CryptorException;

	/**
	 * @return the version number
	 */
	public int getVersionNumber();

	/**
	 * Encrypts the data with the given keys.
	 * 
	 * @param plaintext
	 *            to be encrypted
	 * @param encryptionKey
	 *            to encrypt the plaintext - use keyForPassword() to produce one
	 * @param hmacKey
	 *            to authenticate the encryption - use keyForPassword()
	 *            to produce one
	 * @return encrypted ciphertext
	 * @throws CryptorException
	 */
	public byte[] encryptData(byte[] plaintext, SecretKey encryptionKey,
			SecretKey hmacKey) throws CryptorException;

	/**
	 * Encrypts the data with the given password keys.
	 * 
	 * @param plaintext
	 * @param encryptionPasskey
	 *            , use getPasswordKey to generate one
	 * @param hmacPasskey
	 *            , use getPasswordKey to generate one
	 * @return encrypted ciphertext
	 * @throws CryptorException
	 */
	public byte[] encryptData(byte[] plaintext,
			PasswordKey encryptionPasskey, PasswordKey hmacPasskey)
			throws CryptorException;

	/**
	 * Decrypts the data with the given keys.
	 * 
	 * @param ciphertext
	 *            encrypted data
	 * @param encryptionKey
	 * @param hmacKey
	 * @return decrypted data
	 * @throws InvalidHMACException
	 *             if HMAC can not be validated
	 * @throws CryptorException
	 */
	public byte[] decryptData(byte[] ciphertext,
			SecretKey encryptionKey, SecretKey hmacKey)
			throws CryptorException, InvalidHMACException;

	/**
	 * Encrypts the data with keys derived from the password.
	 * 
	 * @param plaintext
	 *            to be encrypted
	 * @param password
	 *            used to secure the key
	 * @return encrypted ciphertext
	 * @throws CryptorException
	 */
	public byte[] encryptData(byte[] plaintext, char[] password)
			throws CryptorException;

	/**
	 * Works like encryptData(plaintext, password), but the caller supplies three values: the salt
	 * for the encryption key, the salt for the HMAC key, and the IV. The two salts are separate
	 * parameters, so the encryption key and the HMAC key can come from different salts for the
	 * same password. Passing the same three values again with the same plaintext and password
	 * repeats every input to the call.
	 */
	public byte[] encryptData(byte[] plaintext, char[] password,
			byte[] encryptionSalt, byte[] hmacSalt, byte[] iv)
			throws CryptorException;

	/**
	 * Decrypts the data with keys derived from the password.
	 * 
	 * @param ciphertext
	 *            encrypted data
	 * @param password
	 *            used to secure the key
	 * @return decrypted data
	 * @throws InvalidHMACException
	 *             if HMAC can not be validated
	 * @throws CryptorException
	 */
	public byte[] decryptData(byte[] ciphertext, char[] password)
			throws CryptorException, InvalidHMACException;
}
