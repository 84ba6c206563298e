/*
 * Holds one report document as two maps, header fields and body fields, plus an optional
 * attachment byte array. The public static strings are the key names that callers pass to
 * setHeader, getHeader, setBody and getBody. The constructors and setters that take maps keep the
 * caller's map object itself, so later changes on either side are shared. clone copies both maps
 * but shares their values and the attachment array, and toString lists every entry.
 */
package kr.go.norvelio.ctr.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <P>
 * 
 * <PRE>
 *      관리문서 데이터 객체
 * 
 *      1. 기본문서 데이터 헤더
 *      
 *         XML 파일의 Header 정보 저장
 *         (MessageCreationDateTime, MessageCode, CurrencyTransactionReportReceiptDateTime, 등)
 *          
 *      2. 기본문서 데이터 바디
 * 
 *         XML 파일의 Body 정보 저장 
 *         (RecordCount, Record, CurrencyTransactionReport, 등 위치가 고정된 엘리먼트)
 * 
 *      3. 첨부문서 데이터
 *
 *         기본문서에 포함된 첨부 문서
 * 
 * </PRE>
 * 
 * </P>
 * 
 */

public class DocumentObject implements Serializable, Cloneable{

	/**
	 * Fixed so serialized instances stay readable across rebuilds of this class; serializing also
	 * requires every key and value in both maps to be serializable, or writing the object fails.
	 */
	private static final long serialVersionUID = -8627225996147994027L;
	
	public final static String DOCUMENT_VERSION_OLD = "V0.88";  //구문서
	public final static String DOCUMENT_VERSION_NEW = "V0.89";  //신문서
	
	//------------------------------------------------------- 공통 헤더
	public static String MessageCreationDateTime                            = "MessageCreationDateTime";
	/**
	 * Each key string equals its field name; most of these fields are not final, so reassigning
	 * one changes the key every later caller uses.
	 */
	public static String  ReportFormVersionID                               = "ReportFormVersionID";
	public static String  ModuleVersionID                                   = "ModuleVersionID";
	public static String  ReportAdministrationPartyIPName                   = "ReportAdministrationPartyIPName";
	public static String  MessageCode                                       = "MessageCode";
	public static String  ReportAdministrationEncryptionTypeCode            = "ReportAdministrationEncryptionTypeCode";
	public static String  AgentID                                         = "AgentID";
	public static String  CentralAdministrationPartyCd                      = "CentralAdministrationPartyCd";
	public static String  CentralAdministrationPartyReceiptDateTime         = "CentralAdministrationPartyReceiptDateTime";
	public static String  ReportAdministrationPartyCode                     = "ReportAdministrationPartyCode";
	public static String  ReportAdministrationPartyName                     = "ReportAdministrationPartyName";
	public static String  CurrencyTransactionReportDocumentID               = "CurrencyTransactionReportDocumentID";     
	public static String  CurrencyTransactionReportDate                     = "CurrencyTransactionReportDate";  

	//Body
	public static String TransactionPartyTypeCode                           = "TransactionPartyTypeCode";
	/**
	 * Body keys are used through setBody and getBody, whose values are plain Objects, so callers
	 * cast on read as main does.
	 */
	public static String TransactionPartyNationalityCode                    = "TransactionPartyNationalityCode";
	public static String TransactionPartyAdressPostCodeID                   = "TransactionPartyAdressPostCodeID";
	public static String EnterpriseOraganizationRepresentativePersonTypeCode= "EnterpriseOraganizationRepresentativePersonTypeCode";
	public static String EnterpriseOraganizationKSICCode                    = "EnterpriseOraganizationKSICCode";
	public static String EnterpriseOraganizationAddressPostCodeID           = "EnterpriseOraganizationAddressPostCodeID";
	public static String TransactionBranchOfficeAddressPostCodeID           = "TransactionBranchOfficeAddressPostCodeID";
	public static String TransactionChannelCode                             = "TransactionChannelCode";
	public static String TransactionMeansCode                               = "TransactionMeansCode";  
	public static String TransactionTypeCode                                = "TransactionTypeCode";  
	public static String AccountOpenPlaceAddressPostCodeID                  = "AccountOpenPlaceAddressPostCodeID";
	public static String SecuritiesDocumentTypeCode                         = "SecuritiesDocumentTypeCode";
	
	public static String SecuritesDocumentPaymentMainFinancialUnitCode      = "SecuritesDocumentPaymentMainFinancialUnitCode";
	public static String PaymentBranchOfficeAddressPostCodeID               = "PaymentBranchOfficeAddressPostCodeID";
	public static String CounterPartPartyReceiptOrganizationCode            = "CounterPartPartyReceiptOrganizationCode";
	  
	
	
	public static String FormerDocumentID = "FormerDocumentID";
	
	//업무구분
	public static final String MainDocumentID          = "MainDocumentID";
	public static final String TransactionOrder        = "TransactionOrder";
	public static final String TransactionDateTime     = "TransactionDateTime";
	
	//첨부파일완료, 첨부파일이름을 기록한다.
	public static String AttachmentFileNameText         = "AttachmentFileNameText";
	
	//웹에서만 전송되는 값
    public static String UserId = "UserId";
    public static String UserNm = "UserNm";
	
	//중앙수신시간(문서생성이 참여기관에서 가능하므로 없을수 있슴) MessageCreationDateTime 와 동일할수 있음
	public static String CurrencyTransactionReportReceiptDateTime         = "CurrencyTransactionReportReceiptDateTime";
	
	public static String RptUidForTracking = "RptUidForTracking";
	public static String RcvResendRequest = "RcvResendRequest";
	public static String ErrorTypeCode = "ErrorTypeCode";
	

    /**
     * getHeader casts each value to String, so storing a non-string value under a header key makes
     * that read throw ClassCastException.
     */
    private Map headers;
    private Map bodys;
    
    /**
     * Null until set; never copied, so clone and setAttachment share the caller's array.
     */
    private byte[] attachment;

    public DocumentObject() {
        headers = new HashMap();
        bodys = new HashMap();
    }

    /**
     * Fills five header entries from the arguments; a null argument is stored as a null value
     * under its key, not skipped.
     */
    public DocumentObject(String MessageCreationDateTime, 
    					  String ReportFormVersionID, 
    					  String ModuleVersionID, 
    					  String MessageCode, 
    					  String encryption) {
        headers = new HashMap();
        bodys = new HashMap();
        
        setHeader(DocumentObject.MessageCreationDateTime, MessageCreationDateTime);
        setHeader(DocumentObject.ReportFormVersionID, ReportFormVersionID);
        setHeader(DocumentObject.ModuleVersionID, ModuleVersionID);
        setHeader(DocumentObject.MessageCode, MessageCode);
        setHeader(DocumentObject.ReportAdministrationEncryptionTypeCode, encryption);
    }
    
    /**
     * The given map becomes the header map as is, so passing null makes later header calls throw
     * NullPointerException.
     */
    public DocumentObject(Map headers) {
        this.setHeaders(headers);
        bodys = new HashMap();
    }
    
    /**
     * Adopts all three arguments without copying; clone relies on this to install its copied maps.
     */
    public DocumentObject(Map headers, Map bodys, byte[] attachment) {
        this.setHeaders(headers);
        this.setBodys(bodys);
        this.setAttachment(attachment);
    }
    
    /**
     * Shallow copy: both maps are copied, so adding or removing keys on the clone leaves this
     * document unchanged, but mutable values and the attachment array stay shared. Both maps must
     * be HashMap instances, otherwise the casts throw ClassCastException.
     */
    public Object clone() {
        
        Map cloneHeader = (Map)((HashMap)headers).clone();
        Map cloneBody = (Map)((HashMap)bodys).clone();
        
        DocumentObject result = new DocumentObject(cloneHeader, cloneBody, attachment);

        return result;
    }

    /**
     * Returns null both when the key is absent and when it maps to null.
     */
    public String getHeader(Object key) {
        return (String) headers.get(key);
    }

    /**
     * A repeated key replaces its earlier value.
     */
    public void setHeader(Object key, Object value) {
        this.headers.put(key, value);
    }

    public Object getBody(Object key) {
        return bodys.get(key);
    }

    public void setBody(Object key, Object value) {
        this.bodys.put(key, value);
    }

    public void setBodys(Map bodys) {
        this.bodys = bodys;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    /**
     * Returns the live body map, not a copy, so changes made through it show up in this document.
     */
    public Map getBodys() {
        return bodys;
    }

    public Map getHeaders() {
        return headers;
    }

    public byte[] getAttachment() {
        return attachment;
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    /**
     * Writes a header marker, then "key : value, " for each header entry, then a body marker and
     * the body entries. With one header MessageCode=X and an empty body the result is "### HEDADER
     * ### \nMessageCode : X, ### BODY ### \n". Entry order follows the HashMap and is not fixed.
     */
    public String toString() {
        
        String result = "### HEDADER ### \n";
        Set set = headers.keySet();
        
        for(Iterator iter = set.iterator(); iter.hasNext();) {
            // Keys are cast to String, so a non-string key stored through setHeader or setBody
            // makes toString throw ClassCastException.
            String key = (String) iter.next();
            result += key + " : " + headers.get(key) + ", ";
        }
        
        result += "### BODY ### \n";
        set = bodys.keySet();
        for(Iterator iter = set.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            result += key + " : " + bodys.get(key) + ", ";
        }        
        
        return result;
    }

    /**
     * <P>
     * <PRE>
     * Clone 테스트
     * </PRE>
     * </P>
     * 
     * @param args
     */
    public static void main(String[] args) {
        
        DocumentObject doc = new DocumentObject();
        doc.setBody("test", "hello!");
        
        Map body = doc.getBodys();
        Collection col = body.values();
        
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            Object obj = iter.next();
            System.out.println("obj  " + obj.getClass());
        }

        // An absent key gives null, and casting null to String succeeds, so this prints "dddddd :
        // null".
        String missing = (String) doc.getBody("dddd");
        System.out.println("dddddd : " + missing);
        
        
        // Prints "re hello!!" and then "hello!", because the clone's body map is a separate copy.
        DocumentObject clone = (DocumentObject) doc.clone();
        clone.setBody("test", "re hello!!");
        System.out.println(clone.getBody("test"));
        System.out.println(doc.getBody("test"));
    }
}
