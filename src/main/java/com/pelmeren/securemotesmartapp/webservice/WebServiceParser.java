/*
 * Turns an XML web-service reply into one WebResponseModel by walking it with a namespace-aware
 * XmlPullParser. ParseWebResponse reacts only to start tags. Each recognized element name, matched
 * without regard to case, either copies attributes into scalar fields of the response model or
 * builds a device model that is appended to one of five lists. Those lists exist only for the call
 * and are attached to the model after the walk ends, whether it finished normally or stopped on an
 * exception.
 */
package com.pelmeren.securemotesmartapp.webservice;

import android.content.Context;

import com.pelmeren.securemotesmartapp.model.AuthorizedUserDevices;
import com.pelmeren.securemotesmartapp.model.OperableDeviceInfoModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceInfoModel;
import com.pelmeren.securemotesmartapp.model.SRDeviceUpdateModel;
import com.pelmeren.securemotesmartapp.model.UserDeviceInformationModel;
import com.pelmeren.securemotesmartapp.model.WebResponseModel;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no parsing state between calls apart from the optional Context. Each ParseWebResponse call
 * builds its own parser and lists, so one instance can parse several documents one after another.
 */
public class WebServiceParser
{
	Context context;
	public WebServiceParser()
	{	
		
	}
	public WebServiceParser(Context context)
	{
		this.context=context;
	}

	/**
	 * Returns a model that is never null. Every start tag is tested against every element name in
	 * turn, because the checks are separate ifs rather than a chain, so nested and repeated
	 * elements are all handled. For scalar fields, a later element of the same name overwrites an
	 * earlier one, while device elements accumulate in lists. Most elements scan all their
	 * attributes by name, but Result, Response, OperationStatus, Authorization and
	 * SRDeviceUpdateInformation expect each attribute at a fixed index and skip it if the name
	 * there differs.
	 */
	public WebResponseModel ParseWebResponse(String strDocument)
	{
		// These lists gather device entries from the whole document. They are handed to the model
		// only after the loop, so entries parsed before an exception are still returned.
		ArrayList<SRDeviceInfoModel> srdeviceinfolist = new ArrayList<SRDeviceInfoModel>();
		ArrayList<UserDeviceInformationModel> userdeviceinfomodellist = new ArrayList<UserDeviceInformationModel>();
		ArrayList<SRDeviceUpdateModel> srdeviceupdateModel= new ArrayList<SRDeviceUpdateModel>();
		ArrayList<OperableDeviceInfoModel> opdeviceInfoModelList=new ArrayList<OperableDeviceInfoModel>();
		ArrayList<AuthorizedUserDevices> authorizeduserdeviceinfo=new ArrayList<AuthorizedUserDevices>();
		
		WebResponseModel webresponseModel=new WebResponseModel();
		
		
	
		try
		{
		// Namespace awareness makes getName return the local name, so a prefixed element such as
		// ns:Result still matches the plain names below.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
	
		XmlPullParser xpp = factory.newPullParser();
			
		// A null document makes the StringReader constructor throw, which lands in the catch. The
		// caller then gets a model holding only the five empty lists.
		xpp.setInput( new StringReader ( strDocument ) );
		
		
		int attributeCount=0;
		// Starts at START_DOCUMENT. The loop advances with next() at its bottom until
		// END_DOCUMENT.
		int eventType = xpp.getEventType();
		
		int countadminid=0;
		ArrayList<String> accountAdminId;
		String adminID;
		String emaillAddress;
		
		int countAccountID=0;
		ArrayList<String> accountId;
		String accountID;
		
		int countAttributes=0;
		
		// Working device models. Each is replaced by a new instance when its element starts, so
		// entries already in a list are not changed afterwards.
		SRDeviceInfoModel srdeviceinfomodel=null;
		OperableDeviceInfoModel opdeviceInfoModel=null;
		
		SRDeviceUpdateModel srupdatemodel=null;
		int countOperableSRDevices=0;
		
		int countInviteCode;
		String icode;
		
		String name;
		String tagname;
		
		String sucess;
		String operabledevicesHash;
		
		String SRDeviceInfo;
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			
			
			// getName is null for text and document events, but tagname is compared only inside
			// the START_TAG case, where it holds the element name.
			tagname = xpp.getName();
			switch(eventType)
			{
				
				case XmlPullParser.START_TAG:
					
					
					// Success must be the first attribute. Boolean.valueOf maps only a
					// case-insensitive "true" to true, so Success="TRUE" gives true and
					// Success="yes" gives false. The Error and ErrorMessage scan runs only when
					// the value is "false" in some casing, so "yes" leaves both unread. The scan
					// starts at index 1 because index 0 is Success. Under the XmlPullParser
					// contract, asking for index 0 on an element with no attributes throws, which
					// ends parsing through the catch.
					if(tagname.equalsIgnoreCase("Result"))
					{
						name=xpp.getAttributeName(0);
						if(name!=null && name.equalsIgnoreCase("Success"))
						{
							sucess=xpp.getAttributeValue(0);
							webresponseModel.setIsresult(Boolean.valueOf(sucess));
							
							if(sucess.equalsIgnoreCase("false"))
							{
								attributeCount=xpp.getAttributeCount();
								
								for(int i=1;i<attributeCount;i++)
								{
									 name=xpp.getAttributeName(i);
									 
									 if(name!=null && name.equalsIgnoreCase("Error"))
									 {
										 webresponseModel.setError(xpp.getAttributeValue(i));
									 }
									 else if(name!=null && name.equalsIgnoreCase("ErrorMessage"))
									 {
										  webresponseModel.setErrorMessage(xpp.getAttributeValue(i));
										
									 }
								}
							}
							
						}
					}
					
					
					// RequestId is read only at index 0 and Type only at index 1. If the
					// attributes come in another order, neither is stored. An element with fewer
					// than two attributes throws on the index-1 lookup and stops the parse.
					if(tagname.equalsIgnoreCase("Response"))
					{
						
                    String requestid=xpp.getAttributeName(0);
                    if(requestid!=null && requestid.equalsIgnoreCase("RequestId"))
                    {
                    	webresponseModel.setRequestID(xpp.getAttributeValue(0));
					}
                    
                     String type=xpp.getAttributeName(1);
                     if(type!=null && type.equalsIgnoreCase("Type"))
                     {
                    	 webresponseModel.setRequestType(xpp.getAttributeValue(1));
					}
                                               
					}
					// A fresh list is built for each AdministratorInformation element, so only the
					// last such element's ids remain on the model. The setter runs only when an
					// AdminId attribute is present.
					if(tagname.equalsIgnoreCase("AdministratorInformation"))
					{
						countadminid=xpp.getAttributeCount();
						
						accountAdminId = new ArrayList<String>();
						
						for(int i=0;i<countadminid;i++)
						{
							adminID=xpp.getAttributeName(i);
							if(adminID!=null && adminID.equalsIgnoreCase("AdminId"))
							{									
								accountAdminId.add(xpp.getAttributeValue(0));								
								webresponseModel.setAdminID(accountAdminId);
							}
							
							emaillAddress=xpp.getAttributeName(1);
							if(emaillAddress!=null && emaillAddress.equalsIgnoreCase("EmailAddress"))
							{
								webresponseModel.setEmaillAddress(xpp.getAttributeValue(1));
							}
							
						}
					}

					// Every AccountId attribute on the element goes into a new list. That list
					// replaces any list set by an earlier AccountInformation element, and it is
					// set even when empty.
					if(tagname.equalsIgnoreCase("AccountInformation"))
					{
						
						countAccountID=xpp.getAttributeCount();
						
						
						accountId = new ArrayList<String>();
						
						for(int i=0;i<countAccountID;i++)
						{
							accountID=xpp.getAttributeName(i);
							
							if(accountID!=null && accountID.equalsIgnoreCase("AccountId"))
							{									
								accountId.add(xpp.getAttributeValue(i));								
							}
						}
						
						webresponseModel.setAccountInformatID(accountId);
					
					}
					
					// One AuthorizedUserDevices entry is added per Id attribute, and entries from
					// every AuthorizedUserDevice element accumulate in the shared list. An element
					// without an Id adds nothing.
					if (tagname.equalsIgnoreCase("AuthorizedUserDevice"))
					{
					    countAttributes = xpp.getAttributeCount();

					    for (int i = 0; i < countAttributes; i++)
					    {
					        String attrname = xpp.getAttributeName(i);
					        AuthorizedUserDevices authuserdevice = new AuthorizedUserDevices();
					        if (attrname != null && attrname.equalsIgnoreCase("Id"))
					        {
					            authuserdevice.setUserDeviceId(xpp.getAttributeValue(i));
					            authorizeduserdeviceinfo.add(authuserdevice);
					        }

					    }
					}

					// When several Invite elements or Code attributes appear, the last value read
					// is kept.
					if(tagname.equalsIgnoreCase("Invite"))
					{
						   countInviteCode=xpp.getAttributeCount();
						   
						   for(int i=0;i<countInviteCode;i++)
						   {
							   icode=xpp.getAttributeName(i);
							   if(icode!=null && icode.equalsIgnoreCase("Code"))
							   {									
								   webresponseModel.setInviteCode(xpp.getAttributeValue(i));
							   }
						   }
					}
					
					UserDeviceInformationModel userdevieInfomodel;
					// A new model is made per element and appended even if none of its attributes
					// match, so the list length equals the number of UserDeviceInformation
					// elements. IsAdmin becomes true only for a case-insensitive "true". Attribute
					// names not listed are ignored.
					if(tagname.equalsIgnoreCase("UserDeviceInformation"))
					{
						
						countAttributes=xpp.getAttributeCount();
						userdevieInfomodel=new UserDeviceInformationModel();
						String userDeviceInfo;
						for(int i=0;i<countAttributes;i++)
						{
							userDeviceInfo=xpp.getAttributeName(i);
							
							if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("Id"))
							{
								userdevieInfomodel.setUserDeviceId(xpp.getAttributeValue(i));
							}
							
							else
								if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("Name"))
								{
									userdevieInfomodel.setUserDeviceName(xpp.getAttributeValue(i));
								}
								else
									if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("Type"))
									{
										userdevieInfomodel.setPhoneType(xpp.getAttributeValue(i));
									}
									else
										if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("Description"))
										{
											userdevieInfomodel.setUserDeviceDescription(xpp.getAttributeValue(i));
										}
										else
											if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("ModelNumber"))
											{
												userdevieInfomodel.setUserDeviceModel(xpp.getAttributeValue(i));	
											}
											else
												if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("Manufacturer"))
												{
													userdevieInfomodel.setUserDeviceManufacturer(xpp.getAttributeValue(i));
												}
												else
													if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("AccountId"))
													{
														userdevieInfomodel.setAccountId(xpp.getAttributeValue(i));
													}
													else
														if(userDeviceInfo!=null && userDeviceInfo.equalsIgnoreCase("IsAdmin"))
														{
															userdevieInfomodel.setAdmin(Boolean.valueOf(xpp.getAttributeValue(i)));
														}
								
						}
												
						userdeviceinfomodellist.add(userdevieInfomodel);
					}
					
					// Fields without a matching attribute keep whatever default SRDeviceInfoModel
					// gives them. The four flag attributes are stored as 1 or 0. AllowDirect and
					// LocalAuthEnabled are compared with "True" ignoring case, while
					// AssignedBridge and Disabled go through Boolean.valueOf, which gives the same
					// outcome. For example, Disabled="TRUE" stores 1 and Disabled="no" stores 0.
					if(tagname.equalsIgnoreCase("SRDeviceInformation"))
					{
						
						srdeviceinfomodel=new SRDeviceInfoModel();
						
						countAttributes=xpp.getAttributeCount();
						boolean SRdevicedisabled=false;
                        boolean assignbridge=false;
                        String allowdirect;
						
						
						for(int i=0;i<countAttributes;i++)
						{
							SRDeviceInfo=xpp.getAttributeName(i);
							
							if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("SerialNumber"))
							{
								srdeviceinfomodel.setSerialNumber(xpp.getAttributeValue(i));
							}
							
							else
								if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("ANTSerialNumber"))
								{
									srdeviceinfomodel.setANTSerialNumber(xpp.getAttributeValue(i));
								}
								
								else
									if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("ANTNetworkId"))
									{
										srdeviceinfomodel.setANTNetworkId(xpp.getAttributeValue(i));
									}
									else
										if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("Name"))
										{
											srdeviceinfomodel.setName(xpp.getAttributeValue(i));
										}
										else
											if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("DeviceType"))
											{
												srdeviceinfomodel.setDeviceType(xpp.getAttributeValue(i));
											}
											else
												if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("SecurityLevel"))
												{
													// A non-numeric SecurityLevel makes parseInt throw
													// NumberFormatException. The catch then ends the
													// whole parse, and this partly filled model is never
													// added to the list.
													srdeviceinfomodel.setSecurityLevel(Integer.parseInt(xpp.getAttributeValue(i)));
												}
												else
													if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("CryptoKey1"))
													{
														srdeviceinfomodel.setCryptoKey1(xpp.getAttributeValue(i));
													}
													else
														if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("CryptoKey2"))
														{
															srdeviceinfomodel.setCryptoKey2(xpp.getAttributeValue(i));
														}
														else
															if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("CryptoKey3"))
															{
																srdeviceinfomodel.setCryptoKey3(xpp.getAttributeValue(i));
															}
																else
																	if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("AllowDirect"))
																	{
																		allowdirect=xpp.getAttributeValue(i);
																		if(allowdirect.equalsIgnoreCase("True"))
																		{
																			srdeviceinfomodel.setIsallowDirect(1);
																		}
																		else
																		{
																			srdeviceinfomodel.setIsallowDirect(0);
																		}
																	}
																	
																	else if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("LocalAuthEnabled"))
																	{
																		if(xpp.getAttributeValue(i).equalsIgnoreCase("True"))
																			srdeviceinfomodel.setLocalAuthEnabled(1);
																		else
																			srdeviceinfomodel.setLocalAuthEnabled(0);
																	}
																	
																	else if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("AssignedBridge"))
																	{
																		assignbridge=Boolean.valueOf(xpp.getAttributeValue(i));
																		
																		if(assignbridge==true)
																		{
																			srdeviceinfomodel.setAssignedBridge(1);
																		}

																		else{

																			srdeviceinfomodel.setAssignedBridge(0);
																		}
																	}
																	else if(SRDeviceInfo!=null && SRDeviceInfo.equalsIgnoreCase("Disabled"))
																	{
																		SRdevicedisabled=Boolean.valueOf(xpp.getAttributeValue(i));
																		
																		if(SRdevicedisabled==true)
																		{
																			srdeviceinfomodel.setISSRdeivcedisabled(1);
																		}
																		
																		else{
																			srdeviceinfomodel.setISSRdeivcedisabled(0);
																			}
																	}
																	
									}
						
						srdeviceinfolist.add(srdeviceinfomodel);
					}
					
					// Follows the SRDeviceInformation pattern with fewer fields. One model per
					// element is appended to the operable list, whether or not any attribute
					// matched.
					if(tagname.equalsIgnoreCase("OperableSRDeviceInformation"))
					{
						opdeviceInfoModel=new OperableDeviceInfoModel();
						
						boolean allowdirect;
						String OperableSRDeviceInfo;
						String id;
						boolean SRdevicedisabled;
						
						for(int i=0;i<xpp.getAttributeCount();i++)
						{
							OperableSRDeviceInfo=xpp.getAttributeName(i);
							if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("SerialNumber"))
							{
								opdeviceInfoModel.setSerialNumber(xpp.getAttributeValue(i));
							}
							
							else
								if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("Name"))
								{
									opdeviceInfoModel.setName(xpp.getAttributeValue(i));
								}
								else
									if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("AccountId"))
									{
										opdeviceInfoModel.setAccountId(xpp.getAttributeValue(i));
									}
									else
										if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("AllowDirect"))
										{
											allowdirect=Boolean.valueOf(xpp.getAttributeValue(i));
											if(allowdirect==true)
											{
												opdeviceInfoModel.setIsallowDirect(1);
											}
											else
											{
												opdeviceInfoModel.setIsallowDirect(0);
											}											
										}
										else
											if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("ANTNetworkId"))
											{
												id = xpp.getAttributeValue(i);
												// ANTNetworkId is stored only when it is non-empty,
												// so ANTNetworkId="" leaves the model's field
												// untouched.
												if(id != null && !id.equalsIgnoreCase(""))
												{
													opdeviceInfoModel.setANTNetworkId(xpp.getAttributeValue(i));
												}
												
											}
											else
												if(OperableSRDeviceInfo!=null && OperableSRDeviceInfo.equalsIgnoreCase("Disabled"))
												{
													SRdevicedisabled=Boolean.valueOf(xpp.getAttributeValue(i));
													if(SRdevicedisabled==true)
													{
														opdeviceInfoModel.setSRdeivcedisabled(1);
													}
													else
													{
														opdeviceInfoModel.setSRdeivcedisabled(0);
													}
												}
							
						}
								
						opdeviceInfoModelList.add(opdeviceInfoModel);
					}
					
					
					// The Hash attribute goes to the response-level hash field, and a later
					// OperableSRDevices element overwrites it.
					if(tagname.equalsIgnoreCase("OperableSRDevices"))
					{
						countOperableSRDevices=xpp.getAttributeCount();
						
						String Hash;
						
						for(int i=0;i<countOperableSRDevices;i++)
						{
							Hash=xpp.getAttributeName(i);
							if(Hash!=null && Hash.equalsIgnoreCase("Hash"))
							{									
								webresponseModel.setHashvalue(xpp.getAttributeValue(i));								
							}
						}
					}
					
					// Only OperableSRDevicesHash is taken from Update and stored as the response's
					// operable-device hash id.
					if(tagname.equalsIgnoreCase("Update"))
					{
						int updateID=xpp.getAttributeCount();
						String updateHash;
						for(int i=0;i<updateID;i++)
						{
							updateHash=xpp.getAttributeName(i);
							if(updateHash!=null && updateHash.equalsIgnoreCase("OperableSRDevicesHash"))
							{									
								webresponseModel.setOperabledevicehashid(xpp.getAttributeValue(i));								
							}
						}
					}
						// A fresh update model is created on every start tag, not only on
						// SRDeviceUpdate. Each SRDeviceUpdate element therefore fills and appends
						// its own instance instead of changing one already in the list.
						srupdatemodel=new SRDeviceUpdateModel();		
					if(tagname.equalsIgnoreCase("SRDeviceUpdate"))
					{
						
						int srupdate=xpp.getAttributeCount();
						
						String attrname;
						for(int i=0;i<srupdate;i++)
						{
							attrname=xpp.getAttributeName(i);
							if(attrname!=null &&  attrname.equalsIgnoreCase("SerialNumber"))
							{									
								srupdatemodel.setSerialNumber(xpp.getAttributeValue(i));
							}
							
							else if(attrname!=null &&  attrname.equalsIgnoreCase("UpdateId")){
								
								srupdatemodel.setId(xpp.getAttributeValue(i));
							
							}							
						
					}
						
						srdeviceupdateModel.add(srupdatemodel);
					}						
														
					
					// Positional like Response: Error must be at index 0 and Status at index 1. An
					// element with fewer than two attributes throws on the second lookup, which
					// ends the parse.
					if(tagname.equalsIgnoreCase("OperationStatus"))
					{
						name=xpp.getAttributeName(0);
						if(name!=null && name.equalsIgnoreCase("Error"))
						{
							webresponseModel.setOperationStatus_error(xpp.getAttributeValue(0));
						}
						
						String Status=xpp.getAttributeName(1);
		                if(Status!=null && Status.equalsIgnoreCase("Status"))
		                {
		                	webresponseModel.setOperationStatus_status(xpp.getAttributeValue(1));
						}
		                
					}
					
					// Only the first attribute is checked, so an AuditLogId at any other position
					// is ignored.
					if(tagname.equalsIgnoreCase("Authorization"))
					{
						String AuditLogId=xpp.getAttributeName(0);
		                if(AuditLogId!=null && AuditLogId.equalsIgnoreCase("AuditLogId"))
		                {
		                	webresponseModel.setAuditLogId(xpp.getAttributeValue(0));
						}
					}
					
					// Reuses the Invite counters. The last InstructionId seen is kept.
					if(tagname.equalsIgnoreCase("Operation"))
					{
						   countInviteCode=xpp.getAttributeCount();
						   
						   for(int i=0;i<countInviteCode;i++)
						   {
							   icode=xpp.getAttributeName(i);
							   if(icode!=null && icode.equalsIgnoreCase("InstructionId"))
							   {									
								   webresponseModel.setInstructionId(xpp.getAttributeValue(i));
							   }
						   }
					}
					
					// Both time values are stored as the raw strings from the document. No
					// conversion to a date or number happens here.
					if(tagname.equalsIgnoreCase("CurrentTime"))
				   {
							   countInviteCode=xpp.getAttributeCount();
							   
							   for(int i=0;i<countInviteCode;i++)
							   {
								   icode=xpp.getAttributeName(i);
								   if(icode!=null && icode.equalsIgnoreCase("ISO8601"))
								   {									
									   webresponseModel.setISO8601(xpp.getAttributeValue(i));
								   }
								   else if(icode!=null && icode.equalsIgnoreCase("Epoch"))
								   {
									   webresponseModel.setEPoch(xpp.getAttributeValue(i));
								   }
							   }
					   }
					
					// Reads four attributes by fixed position: 0 Id, 1 LocalAuthEnabled, 2
					// AssignedBridge, 3 Disabled. An element with fewer than four attributes
					// throws at the missing index and ends the parse, keeping values already set.
					// AssignedBridge is stored on the response as a boolean, while the other two
					// flags are stored as 1 or 0. For example, LocalAuthEnabled="True" gives 1.
					if(tagname.equalsIgnoreCase("SRDeviceUpdateInformation"))
					{
						String Id=xpp.getAttributeName(0);
		                if(Id!=null && Id.equalsIgnoreCase("Id"))
		                {
		                	webresponseModel.setSRDeviceUpdate_Id(xpp.getAttributeValue(0));
						}
		                
		                String LocalAuthEnabled=xpp.getAttributeName(1);
		                if(LocalAuthEnabled!=null && LocalAuthEnabled.equalsIgnoreCase("LocalAuthEnabled"))
		                {
		                	boolean localauth=Boolean.valueOf(xpp.getAttributeValue(1));
		                	if(localauth==true)
		                	{
		                		webresponseModel.setLocalAuthEnabled(1);
		                	}
		                	else
		                	{
		                		webresponseModel.setLocalAuthEnabled(0);
		                	}
		                		                }
		                
		                String assignbridge=xpp.getAttributeName(2);
		                if(assignbridge!=null && assignbridge.equalsIgnoreCase("AssignedBridge"))
		                {
		                	boolean assignedbridge=Boolean.valueOf(xpp.getAttributeValue(2));
		                	if(assignedbridge==true)
		                	{
		                		webresponseModel.setAssignedBridge(true);
		                	}
		                	else
		                		webresponseModel.setAssignedBridge(false);
		                }
		                
		                String disable=xpp.getAttributeName(3);
		                if(disable!=null && disable.equalsIgnoreCase("Disabled"))
		                {
		                	boolean disabled=Boolean.valueOf(xpp.getAttributeValue(3));
		                	if(disabled==true) 
		                	{
		                		webresponseModel.setISSRdeivcedisabled(1);
		                	}
		                	else
		                	{
		                		webresponseModel.setISSRdeivcedisabled(0);
		                	}
		                }
					}
					if(tagname.equalsIgnoreCase("Update"))
				   {
								   int updateAtriibuteCount=xpp.getAttributeCount();
								   if(updateAtriibuteCount==2)
								   {
									   name=xpp.getAttributeName(0);
									   if(name!=null && name.equalsIgnoreCase("OperableSRDevicesHash"))
									   {
										   operabledevicesHash=xpp.getAttributeValue(0);
									   }
									   
									   name=xpp.getAttributeName(1);
									   if(name!=null && name.equalsIgnoreCase("CurrentTimeEpoch"))
									   {
										   String currentEpoch = xpp.getAttributeValue(1);
										   if((currentEpoch!= null) && currentEpoch.length() > 0){
										   }
									   }
								   }
					   }	
					// Only START_TAG and TEXT have cases. End tags and other events skip the
					// switch and simply advance.
					break;
					
				case XmlPullParser.TEXT:
					xpp.getText();
					break;
								
				
				}
		  // next() throws XmlPullParserException on malformed input, which is caught below.
		  // Everything gathered up to that point is still returned.
		  eventType = xpp.next();
			
		}
		}
		catch(Exception e)
		{
			
		}
		// Reached after a normal end or any caught exception, so the model carries all five lists,
		// possibly empty, and callers can iterate them without null checks.
		webresponseModel.setSrDeviceInfoList(srdeviceinfolist);
        webresponseModel.setUserDeviceInfoList(userdeviceinfomodellist);
		webresponseModel.setSrupdateModel(srdeviceupdateModel);
		webresponseModel.setOperableDeviceInfoList(opdeviceInfoModelList);
		webresponseModel.setAuthorizedUserDeviceList(authorizeduserdeviceinfo);
		
		return webresponseModel;
	}
}
