/*
 * Scans a QR code with the camera, parses its text as a run of hex-coded key, length and value
 * records, and decrypts the serial number and security token fields with AES in CBC mode. onCreate
 * reads the intent flags that choose where the values go. onQRCodeRead hands only the first
 * decoded text to processQRCode, which then either starts SRDeviceScreen with the values or sets
 * them as this activity's result, and always finishes. A parse or decrypt failure, or a code with
 * no recognised record, shows the invalid-QR toast from the ProgressAndToast messages instead.
 */
package com.pelmeren.securemotesmartapp.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.pelmeren.securemotesmartapp.R;
import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.common.ExceptionHandler;
import com.pelmeren.securemotesmartapp.common.Utils;
import com.pelmeren.securemotesmartapp.model.MessagesModel;
import com.pelmeren.securemotesmartapp.model.ServerMessages;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * This activity class is responsible for Reads & decodes 2D bar codes using device camera. It either opens the SR Device screen or returns the scanned values to the calling screen.
 * 
 */
public class BarcodeScannerScreen extends Activity implements QRCodeReaderView.OnQRCodeReadListener
{
  private SecuRemoteSmartApp appStorage;

  private QRCodeReaderView qrCodeReader;
  private Button btnCancelQRCode;
  /**
   * Defaults to true, so a scan opens SRDeviceScreen unless the intent's "isAddSRDeviceScreen"
   * extra is false; in that case the values go back to the caller as the result.
   */
  private boolean isSRDeviceScreen = true;
  /**
   * Cleared on the first read so later camera callbacks do not process another code while the
   * activity is finishing.
   */
  private boolean isScanQRCode = true;

  private MessagesModel messagesModelProgress;

  // AES Key
  private static byte[] Keyfob_Key = "REPLACE_WITH_KEY".getBytes();
  // AES initial vector
  private static byte[] ivBytes = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f };

  /**
   * Read from the intent and passed on unchanged to SRDeviceScreen under the extra name
   * "isalreadyaddedsrdevice".
   */
  boolean isAleradyAddedSRDevices = false;

  /**
   * Inflates activity_barcode_scanner.xml & initializes objects
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Handles uncaught exceptions.
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

    setContentView(R.layout.activity_barcode_scanner);

    appStorage = (SecuRemoteSmartApp) getApplicationContext();

    // Reads the Progress & Toast Messages.
    messagesModelProgress = SecuRemoteSmartApp.get(this).getScreenMessages("ProgressAndToast");

    isSRDeviceScreen = getIntent().getBooleanExtra("isAddSRDeviceScreen", true);
    isAleradyAddedSRDevices = getIntent().getBooleanExtra("isAleradyAddedSRDevices", false);

    qrCodeReader = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
    qrCodeReader.setOnQRCodeReadListener(this);
    btnCancelQRCode = (Button) findViewById(R.id.btncancelqrcode);
    btnCancelQRCode.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

  }

  /**
   * An interface that reads 2D bar code using device qr reader
   */
  @Override
  public void onQRCodeRead(String text, PointF[] points)
  {
    try
    {
      if (isScanQRCode)
      {
        // Cleared before processing, so no further read is handled even if processQRCode fails.
        isScanQRCode = false;
        processQRCode(text);
      }

    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void cameraNotFound()
  {

  }

  @Override
  public void QRCodeNotFoundOnCamImage()
  {

  }

  /**
   * This method will decrypt the qr code hexa number
   * 
   * @param encryptedHexaNumber
   */
  private void processQRCode(String encryptedHexaNumber)
  {
    try
    {
      // Each record is two hex digits of key, then lengthIndex (two) hex digits giving the value
      // length in characters, then the value itself.
      int startindex = 0;
      int lengthIndex = 2;
      String serialNumber = "";
      String securityToken = "";

      boolean isValidQR = false;
      while (true)
      {
        if (startindex == encryptedHexaNumber.length())
        {
          break;
        }
        String keyValue = encryptedHexaNumber.substring(startindex, (startindex + 2));
        if (isInteger(keyValue))
        {
          // Worked example: for "0104ABCD", key is 0x01, length is 0x04, value is "ABCD", and the
          // next record starts at 0+2+2+4 = 8.
          int key = Integer.parseInt(encryptedHexaNumber.substring(startindex, (startindex + 2)), 16);
          String strLength = encryptedHexaNumber.substring(startindex + 2, (lengthIndex + startindex + 2));
          if (isInteger(strLength))
          {
            int valueLength = Integer.parseInt(encryptedHexaNumber.substring(startindex + 2, (lengthIndex + startindex + 2)), 16);

            String value = encryptedHexaNumber.substring((lengthIndex + startindex + 2), (lengthIndex + startindex + 2 + valueLength));

            // Checks the value has exactly valueLength characters.
            if (value.length() != valueLength)
            {
              break;
            }

            // Key 1 holds the serial number and key 2 the security token. Other keys are skipped
            // but still advance the index. Either known key alone marks the code as valid.
            switch (key)
            {
              case 1:
                String secrial = encryptedHexaNumber.substring((lengthIndex + startindex + 2), (lengthIndex + startindex + 2 + valueLength));
                // The value's hex is turned into bytes. With NoPadding the ciphertext must be a
                // multiple of 16 bytes, or doFinal throws and the catch below shows the toast.
                // trim strips trailing padding characters at or below space.
                byte[] source = hexStringToByteArray(secrial);
                secrial = decrypt(source, Keyfob_Key).trim();
                serialNumber = secrial;
                isValidQR = true;
                break;
              case 2:
                String secToken = encryptedHexaNumber.substring((lengthIndex + startindex + 2), (lengthIndex + startindex + 2 + valueLength));
                byte[] secToken1 = hexStringToByteArray(secToken);
                secToken = decrypt(secToken1, Keyfob_Key).trim();
                securityToken = secToken;
                isValidQR = true;
                break;

              default:
                break;
            }
            // Moves past the key, length and value to the next record, or to the end, where the
            // loop exits.
            startindex = startindex + lengthIndex + 2 + valueLength;
            // A zero-length record stops parsing, and any records after it are ignored.
            if (valueLength == 0)
            {
              break;
            }
          }
          else
          {
            break;
          }
        }
        else
        {
          break;
        }
      }

      // If only one of the two keys was present, the other value is passed on as an empty string.
      if (isValidQR)
      {
        if (isSRDeviceScreen)
        {
          Intent addSRDeviceScreen = new Intent(this, SRDeviceScreen.class);
          addSRDeviceScreen.putExtra("serialNumber", serialNumber);
          addSRDeviceScreen.putExtra("securityToken", securityToken);
          // Passes whether SR devices were already added

          addSRDeviceScreen.putExtra("isalreadyaddedsrdevice", isAleradyAddedSRDevices);
          startActivity(addSRDeviceScreen);
        }
        else
        {
          Intent rexScreen = new Intent();
          rexScreen.putExtra("SCAN_SERIAL_NUMBER", serialNumber);
          rexScreen.putExtra("SCAN_SECURITY_TOKEN", securityToken);
          // The caller receives this result when finish() below runs.
          setResult(RESULT_OK, rexScreen);
        }
      }
      else
      {
        // Populates error message based on key.
        ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_error_invalid_qr");
        ApacheUtils.showToast(this, serverMessages.getValue(), Toast.LENGTH_SHORT);
      }
      // Runs on both the valid and the invalid path, so the scanner never stays open after one
      // read.
      finish();
    }
    catch (Exception e)
    {
      // Reached when substring runs past the end of the text, or when hex parsing or decryption
      // throws.
      ServerMessages serverMessages = Utils.getMessagesByKey(messagesModelProgress.getMessages(), "smart_error_invalid_qr");
      ApacheUtils.showToast(this, serverMessages.getValue(), Toast.LENGTH_SHORT);
      finish();
    }
  }

  /**
   * Converts a hex string to a byte array.
   * 
   * @param s
   * @return
   */
  private byte[] hexStringToByteArray(String s)
  {
    // Two hex characters make one byte, so the input must have even length. For example, "1F"
    // gives (1<<4)+15 = 31.
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2)
    {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
    }
    return data;
  }

  /**
   * This method will decrypt the given AES/CBC encrypted data
   * 
   * @param cipherText
   * @param key
   * @return
   * @throws Exception
   */
  private String decrypt(byte[] cipherText, byte[] key) throws Exception
  {
    // AES requires the key bytes to be 16, 24 or 32 long. The IV comes from ivBytes.
    SecretKeySpec keyspecification = new SecretKeySpec(key, "AES");
    // AES iV Spec
    IvParameterSpec ivSpec = new IvParameterSpec(BarcodeScannerScreen.ivBytes);
    Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
    c.init(Cipher.DECRYPT_MODE, keyspecification, ivSpec);
    byte[] decryptedPlainTextEncodedBytes = c.doFinal(cipherText);
    // The bytes are decoded with the platform default charset.
    return new String(decryptedPlainTextEncodedBytes);
  }

  /**
   * This method helps to validates string value should be hexadecimal integer or not.
   * 
   * @param input
   * @return
   */
  private boolean isInteger(String input)
  {
    // Used to check that the two-character key and length fields parse as hex before they are read
    // as numbers.
    boolean flag = false;
    try
    {
      Integer.parseInt(input, 16);
      flag = true;
    }
    catch (NumberFormatException e)
    {
      flag = false;
    }
    return flag;
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Calls appStorage.SRAppActive on every resume, including when the camera screen regains
    // focus.
    appStorage.SRAppActive();
  }

}
