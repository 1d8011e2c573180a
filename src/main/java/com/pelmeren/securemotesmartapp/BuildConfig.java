package com.pelmeren.securemotesmartapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelmeren.hickorysmart";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hickory";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "01.01.40";
  public static final String HELPFILE = "help_hickory.html";
  public static final String RELEASENOTEFILE = "releasenote_hickory.html";
  public static final String BACKUPFOLDER = "BackUpHickory";
  public static final String LOGFOLDER = "HickorySmartLog";
  public static final String MessageFileName = "messages_hickory.json";
  public static final String HintFileName = "dynamic_hints_hickory.json";
  public static final String SubmitIssueEmail = "support@mail.example";
  public static final String VersionMessagesTag = "messagesHickory";
  public static final String VersionHintTag = "messagesHickory";
  public static final String VersionAndroidTag = "androidHickory";
  public static final String APPBRAND = "1";
  public static final String APPNAME = "Hickory Smart";
  public static final String AppDownloadLink = "https://portal.example/DownloadApp";
  public static final String LINKPORTAL = "https://portal.example";
  public static final String LINKSEVER = "https://server.example/Interface/ProcessMessages/";
  public static final String LINKFAQ = "https://help.example/hc/en-us/sections/115002310948-Smartphone-Application";
  public static final String LINKSAFTY = "https://help.example/hc/en-us/articles/115001689351-Security-and-Safety-Precautions";
  public static final String LINKUSERGUIDE = "https://help.example/hc/en-us/sections/115000623832";
  public static final String LINKRELEASENOTE = "http://releases.example/appstaging/Release%20Notes/ReleaseNote_Android_Hickory.html";
}
