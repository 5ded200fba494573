/*
 * Supplies the legal agreement text to show for a product license, either from string constants
 * held in this class or, for the newest agreement version, from an RTF file in the working
 * directory. getAgreementText reads the license's code type and agreement version, clamps the
 * version into 1 to 5, forces TRN products onto the permanent version 2 text, and then picks a
 * text. Code types 2 and 6 draw from the term texts, and every other code type draws from the
 * permanent texts. Version 5 in either family calls getLicenseFromRTF, which parses the file with
 * Swing's RTF reader and returns its plain text with | turned into double quotes; when reading
 * fails it returns an error message instead of throwing. The only mutable state is the pair of
 * static File fields that getLicenseFromRTF rewrites on each call, and the class is never
 * instantiated.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ProductLicense;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.hwpf.HWPFDocument;

/**
 * Holds the logger, the application directory, the license file name and location,
 * and the license agreement texts.
 */
public class OS400LicenseAgreementText {
	/**
	 * Used only in the catch block of getLicenseFromRTF, and only at trace level, so file read
	 * failures reach the log only when this logger is configured that low.
	 */
	private static final Logger logger = LogManager.getLogger(OS400LicenseAgreementText.class);

	/**
	 * Evaluated once, when the class initializes, from the user.dir system property, which is the
	 * JVM's working directory. Changing that property later does not change where the license file
	 * is looked for. That directory need not be the one holding the application's code.
	 */
	private static final File appHomeDir = new File(System.getProperty("user.dir"));
	
	/**
	 * Name of the RTF file that getLicenseFromRTF looks for directly inside appHomeDir, with no
	 * subdirectory. If the shipped file is renamed, this constant must change with it, or version
	 * 5 licenses get the error message text instead of an agreement.
	 */
	private static final String LICENSENAME = "ElraTia-SLSA.rtf";
	private static final char SEP = File.separatorChar;
	/**
	 * Starts as null, and null means no directory has been chosen yet. Anything that reads this
	 * field must handle the null case until getLicenseFromRTF assigns it.
	 */
	private static File licenseDir = null;
	/**
	 * Rewritten on every getLicenseFromRTF call as a child of licenseDir, so on the normal path it
	 * always ends up pointing at the same file. The stream is opened from its absolute path, which
	 * for a relative working directory is resolved against the current directory.
	 */
	private static File licenseFile = null;

	/**
	 * Single block of agreement text that opens with a click-to-agree clause and ends with an
	 * asterisked note for buyers outside the U.S.; it has no maintenance section. getAgreementText
	 * reaches it only through the class-qualified name, because that method's local variable of
	 * the same name hides this field.
	 */
	private static final String agreementText = "BY CLICKING \u201CAGREE,\u201D OR INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (\u201CPRODUCT\u201D), YOU ACKNOWLEDGE THAT, WHETHER AS AN INDIVIDUAL OR AN AUTHORIZED REPRESENTATIVE OF AN ENTITY WITH AUTHORITY TO BIND IT (\u201Cpurchaser\u201D), YOU HAVE READ THIS LICENSE AGREEMENT, UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. *\n\n" +
	"LICENSE\n\nUpon receipt of Purchaser\u2019s payment for the Product (which includes the software and accompanying documentation), Examplesoft grants the Purchaser (the licensing party identified in the final quote or purchase order pursuant to which the Product was made available) a perpetual, limited, non-exclusive, non-transferable license to use the Product solely on the IBM\u00AE System i\u00AE (System i5\u00AE, iSeries\u00AE, or AS/400\u00AE) CPU or partition specified in Purchaser\u2019s order and solely for Purchaser\u2019s internal business purposes, and subject to all the terms and conditions of this Agreement. Purchaser shall not (i) transfer the Product to another System i (System i5, iSeries, or AS/400) CPU or partition; (ii) permit any third party access to the Product, including but not limited to external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from Examplesoft; (iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; (iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; (v) delete any copyright, trademark, patent, or other notices of proprietary rights of Examplesoft as they appear anywhere in or on the Product.\n\n" +
	"Examplesoft reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\n" +
	"The Product is provided \u201CAS IS\u201D WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. Examplesoft DOES NOT WARRANT THAT THE PRODUCT WILL MEET PURCHASER\u2019S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall Examplesoft be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if Examplesoft has been advised of the possibility of such damages. In no event shall Examplesoft\u2019 total liability to Purchaser exceed the amount of any license fee paid by Purchaser to Examplesoft for the product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\n" +
	"Examplesoft may terminate this Agreement immediately if Purchaser fails to comply with any provision of this Agreement or if Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. Examplesoft\u2019 right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, Purchaser agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and signed. Examplesoft may assign any or all of its rights under the License or Maintenance agreement at any time without notice." +
	"\n\n*NOTE TO PURCHASERS OUTSIDE THE U.S.:  You also agree to be bound by any additional license terms and conditions presented to you by the authorized Examplesoft distributor from whom you purchased the Product (\u201Cadditional license terms\u201D).  The additional license terms are incorporated in this Agreement to the extent they do not explicitly conflict with any of the terms set forth above.";

	/**
	 * Permanent-license text for agreement version 1, returned for any code type other than 2 or 6
	 * when the clamped version is 1, which includes stored versions of 0 or less. Its grant ties
	 * use to one CPU or partition of the host platform, it carries an asterisked note for
	 * customers outside the U.S., and its maintenance section lists four benefits ending with
	 * phone support. The bullets are wrapped with hard-coded newlines and leading spaces, so their
	 * layout depends on the display keeping both.
	 */
	private static final String permAgreeText0001 = 
		"PERMANENT LICENSE AGREEMENT\n\n" +
		"BY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (\u201CProduct\u201D), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (\u201CAgreement\u201D), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. *\n\n" +
		"LICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (\u201CCustomer\u201D) a limited, non-exclusive, non-transferable license to use the Product solely on the IBM\u00AE System i\u00AE (System i5\u00AE, iSeries\u00AE, or AS/400\u00AE) CPU or partition specified in the Customer\u2019s order and solely for the Customer\u2019s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\n" +
		"The Customer shall not: \n\n" +
		"(i) transfer the Product to another System i (System i5, iSeries, or AS/400) CPU or partition; \n" +
		"(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n" +
		"(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n" +
		"(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n" +
		"(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\n" +
		"The Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\n" +
		"The Product is provided \u201CAS IS\u201D WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER\u2019S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company\u2019s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\n" +
		"The Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company\u2019s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\n" +
		"The Company, wholly owned by Examplesoft Inc., may assign any or all of its rights under this Agreement at any time without notice." +
		"\n\n*Note to customers outside the U.S.:  You also agree to be bound by any additional license terms and conditions presented to you by the authorized Company distributor from whom you purchased the Product (\u201Cadditional license terms\u201D).  The additional license terms are incorporated in this Agreement to the extent they do not explicitly conflict with any of the terms set forth above.\n\n" +
		"MAINTENANCE\n\n" +
		"The Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n" +
		" \u2022 Refinements and corrections of the Product as they become available, provided these \n" +
		"   improvements are not separately priced and marketed by the Company. \n" +
		" \u2022 Enhancements to interface the Product with new versions of OS/400 or i5/OS as they are made \n" +
		"   available by IBM. \n" +
		" \u2022 The right to temporarily copy and use the Product on a different System i (System i5, iSeries, or \n" +
		"   AS/400) located at a hot site. \n" +
		" \u2022 Unlimited technical phone support. \n\n\n" +
		"Training services must be used within 6 months of being invoiced and all fees are nonrefundable.";

	/**
	 * Permanent-license text for version 2, and also the text every TRN product receives, since
	 * getAgreementText forces TRN to code type 1 and version 2. Its grant speaks of the system
	 * named in the order rather than a specific platform, it has no note for customers outside the
	 * U.S., and its maintenance list ends with e-mail support. The first bullet holds a run of
	 * spaces where the version 1 text has a newline, so it wraps as one long line.
	 */
	private static final String permAgreeText0002 = 
		"Permanent License Agreement\n\n" +
		"BY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (\u201CProduct\u201D), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (\u201CAgreement\u201D), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. \n\n" +
		"LICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (\u201CCustomer\u201D) a perpetual, limited, non-exclusive, non-transferable license to use the Product solely on the system specified in the Customer\u2019s order and solely for the Customer\u2019s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\n" +
		"The Customer shall not: \n\n" +
		"(i) transfer the Product to another system CPU or partition; \n" +
		"(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n" +
		"(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n" +
		"(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n" +
		"(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\n" +
		"The Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\n" +
		"The Product is provided \u201CAS IS\u201D WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER\u2019S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company\u2019s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\n" +
		"The Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company\u2019s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\n" +
		"The Company, wholly owned by Examplesoft Inc., may assign any or all of its rights under this Agreement at any time without notice.\n\n" +
		"MAINTENANCE\n\n" +
		"The Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n" +
		" \u2022 Refinements and corrections of the Product as they become available, provided these    improvements are not separately priced and marketed by the Company. \n" +
		" \u2022 The right to temporarily copy and use the Product on a different system located at a hot site. \n" +
		" \u2022 Unlimited technical support via e-mail. \n\n\n" +
		"Training services must be used within 6 months of being invoiced and all fees are nonrefundable.";

	/**
	 * Permanent-license text for version 3. Compared with version 2, its maintenance list stops
	 * after two benefits with no support bullet, and a short closing line is appended after three
	 * newlines following the training sentence.
	 */
	private static final String permAgreeText0003 = 
		"Permanent License Agreement\n\n" +
		"BY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (\u201CProduct\u201D), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (\u201CAgreement\u201D), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. \n\n" +
		"LICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (\u201CCustomer\u201D) a perpetual, limited, non-exclusive, non-transferable license to use the Product solely on the system specified in the Customer\u2019s order and solely for the Customer\u2019s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\n" +
		"The Customer shall not: \n\n" +
		"(i) transfer the Product to another system CPU or partition; \n" +
		"(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n" +
		"(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n" +
		"(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n" +
		"(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\n" +
		"The Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\n" +
		"The Product is provided \u201CAS IS\u201D WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER\u2019S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company\u2019s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\n" +
		"The Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company\u2019s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\n" +
		"The Company, wholly owned by Examplesoft Inc., may assign any or all of its rights under this Agreement at any time without notice.\n\n" +
		"MAINTENANCE\n\n" +
		"The Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n" +
		" \u2022 Refinements and corrections of the Product as they become available, provided these    improvements are not separately priced and marketed by the Company. \n" +
		" \u2022 The right to temporarily copy and use the Product on a different system located at a hot site. \n\n\n" + 
		"Training services must be used within 6 months of being invoiced and all fees are nonrefundable. \n\n\nNovember 2014";

	private static final String termAgreeText0001 =
			"TERM LICENSE AGREEMENT\n\nBY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (“Product”), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (“Agreement”), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. *\n\nLICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (“Customer”) a perpetual, limited, non-exclusive, non-transferable license to use the Product for the term on the invoice solely on the IBM® System i® (System i5®, iSeries®, or AS/400®) CPU or partition specified in the Customer’s order and solely for the Customer’s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\nThe Customer shall not: \n\n(i) transfer the Product to another System i (System i5, iSeries, or AS/400) CPU or partition; \n(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\nThe Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\nThe Product is provided “AS IS” WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER’S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company’s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\nThe Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company’s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\nThe Company, wholly owned by Acme Software Inc., may assign any or all of its rights under this Agreement at any time without notice.\n\n*Note to customers outside the U.S.:  You also agree to be bound by any additional license terms and conditions presented to you by the authorized Company distributor from whom you purchased the Product (“additional license terms”).  The additional license terms are incorporated in this Agreement to the extent they do not explicitly conflict with any of the terms set forth above.\n\nMAINTENANCE\n\nThe Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n • Refinements and corrections of the Product as they become available, provided these \n   improvements are not separately priced and marketed by the Company. \n • Enhancements to interface the Product with new versions of OS/400 or i5/OS as they are made \n   available by IBM. \n • The right to temporarily copy and use the Product on a different System i (System i5, iSeries, or \n   AS/400) located at a hot site. \n • Unlimited technical phone support. \n\n\nTraining services must be used within 6 months of being invoiced and all fees are nonrefundable.";
	/**
	 * Term-license text for version 2, headed as a temporary license. Like permanent version 2, it
	 * names no specific platform in its grant and ends the maintenance list with e-mail support.
	 * It also writes its special characters literally, so the same source encoding rule applies.
	 */
	private static final String termAgreeText0002 =  "Temporary License Agreement\n\nBY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (“Product”), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (“Agreement”), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. \n\nLICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (“Customer”) a limited, non-exclusive, non-transferable license to use the Product, for the term in the invoice, solely on the system specified in the Customer’s order and solely for the Customer’s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\nThe Customer shall not: \n\n(i) transfer the Product to another system, CPU or partition; \n(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\nThe Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\nThe Product is provided “AS IS” WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER’S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company’s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\nThe Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company’s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\nThe Company, wholly owned by Acme Software Inc., may assign any or all of its rights under this Agreement at any time without notice.\n\nMAINTENANCE\n\nThe Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n • Refinements and corrections of the Product as they become available, provided these    improvements are not separately priced and marketed by the Company. \n • The right to temporarily copy and use the Product on a different system located at a hot site. \n • Unlimited technical support via e-mail. \n\n\nTraining services must be used within 6 months of being invoiced and all fees are nonrefundable.";
	/**
	 * Term-license text for version 3. Compared with term version 2, its maintenance list stops
	 * after two benefits with no support bullet, and a short closing line follows the training
	 * sentence after three newlines.
	 */
	private static final String termAgreeText0003 =  "Temporary License Agreement\n\nBY INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (“Product”), YOU ACKNOWLEDGE THAT YOU HAVE READ THIS LICENSE AGREEMENT (“Agreement”), UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. \n\nLICENSE\n\nUpon receipt of payment for the Product (which includes the software and accompanying documentation), the Company grants the licensing party identified in the applicable final quote, purchase order or invoice (“Customer”) a limited, non-exclusive, non-transferable license to use the Product, for the term in the invoice, solely on the system specified in the Customer’s order and solely for the Customer’s internal business purposes, and subject to all the terms and conditions of this Agreement. \n\nThe Customer shall not: \n\n(i) transfer the Product to another system, CPU or partition; \n(ii) permit any third party access to the Product, including, but not limited to, external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from the Company; \n(iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; \n(iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; \n(v) delete any copyright, trademark, patent, or other notices of proprietary rights of the Company as they appear anywhere in or on the Product.\n\nThe Company reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\nThe Product is provided “AS IS” WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. THE COMPANY DOES NOT WARRANT THAT THE PRODUCT WILL MEET THE CUSTOMER’S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall the Company be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if the Company has been advised of the possibility of such damages. In no event shall the Company’s total liability to the Customer exceed the amount of any license fee paid by the Customer to the Company for the Product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\nThe Company may terminate this Agreement immediately if the Customer fails to comply with any provision of this Agreement or if the Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. The Company’s right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, the Customer agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and when signed.\n\nThe Company, wholly owned by Acme Software Inc., may assign any or all of its rights under this Agreement at any time without notice.\n\nMAINTENANCE\n\nThe Customer may purchase maintenance for the Product by payment of a maintenance fee as set forth by the then current software product price list. Maintenance includes the following benefits:\n\n • Refinements and corrections of the Product as they become available, provided these    improvements are not separately priced and marketed by the Company. \n • The right to temporarily copy and use the Product on a different system located at a hot site. \n\n\nTraining services must be used within 6 months of being invoiced and all fees are nonrefundable. \n\n\nNovember 2014";



    // Text of the software license and services agreement.
    private static final String permAgreeText0004 = "ElraTia, LLC SOFTWARE LICENSE AND SERVICES AGREEMENT\n" + //
            "\n" + //
            "This software license and service agreement (“Agreement”) is made by and between ElraTia LLC (ElraTia) and the entity on whose behalf such individual accepts this Agreement (“Client”) formed by installing or updating the Software. Please read all the terms and conditions set forth in this Agreement before accepting this Agreement. By installing or updating the Software Client hereby agrees to, and agrees to be bound by, the terms and conditions set forth in this Agreement, and represents to ElraTia that it is authorized to do so. If you do not agree to all the terms of this Agreement or if you do not have the authority to bind the Company or organization on whose behalf you are accepting this Agreement, do not install or update the Software.\n" + //
            "\n" + //
            "SECTION 1. Definitions.\n" + //
            "\n" + //
            "For the purposes of this Agreement, the following terms have the meanings set forth below:\n" + //
            "\n" + //
            "1.1 “Additional Services” shall mean implementation or integration services; training services; programming or coding services; data conversion services; or on-site consultation, other than those services provided by Maintenance defined in Section 1.9, provided by ElraTia at the request of the Client.\n" + //
            "\n" + //
            "1.2 “Authorized Device” shall mean a server, partition, computer, or any other virtual or otherwise emulated hardware system controlled or owned by Client and sanctioned by ElraTia.\n" + //
            "\n" + //
            "1.3 “Authorized User” shall mean a designated person or number of persons who are granted access to the Software by ElraTia.\n" + //
            "\n" + //
            "1.4 “Confidential Information” means any material, data, or information in whatever form or media of a party to this Agreement that is provided or disclosed to the other, and shall include, the Services rendered by ElraTia to Client, the Software licensed by ElraTia to Client, financial and operational information, and other matter relating to the operation of ElraTia’ or Client’s business, including information relating to actual or potential customers, accounting, finance or tax information and pricing information.\n" + //
            "\n" + //
            "1.5 “Invoice” shall mean any statement of charges issued by ElraTia for Software, Maintenance, or Services.\n" + //
            "\n" + //
            "1.6 “Effective Date” shall mean the date the Client accepts this Agreement.\n" + //
            "\n" + //
            "1.7 “Functional Specifications” shall mean those system and operational requirements set forth in the Software Documentation to which the Software shall conform.\n" + //
            "\n" + //
            "1.8 “License Fees” shall mean the fees paid to ElraTia for the right to use the version of the Software which is current at the time of the Effective Date. All fees are non-refundable.\n" + //
            "\n" + //
            "1.9 “Maintenance” shall mean providing the Client with (a) access to ElraTia’ technical assistance; (b) access to ElraTia’ self-service utilities; and (c) access to updates, and enhancements of the Software.\n" + //
            "\n" + //
            "1.10 “Maintenance Fees” shall mean the fees paid to ElraTia for Maintenance. All fees are non-refundable.\n" + //
            "\n" + //
            "1.11 “Maintenance Period” shall mean the period of time that ElraTia will provide Maintenance. The initial Maintenance Period shall commence and expire on the dates indicated on the Invoice. The Maintenance Period may be renewed by the Client in accordance with Section 7.\n" + //
            "\n" + //
            "1.12 “Services” shall mean collectively any Maintenance and Additional Services provided by ElraTia.\n" + //
            "\n" + //
            "1.13 “Software” shall mean the products delivered to Client under the terms of this Agreement, including all updates, add-ons, and enhancements created by ElraTia for those products.\n" + //
            "\n" + //
            "1.14 “Software Documentation” shall mean any tutorials, technical publications, and materials supplied with the Software which include system requirements for implementation and operation of the Software as well as the Functional Specifications of the Software.\n" + //
            "\n" + //
            "SECTION 2. Scope and Term of Agreement.\n" + //
            "\n" + //
            "This Agreement sets forth the terms and conditions under which ElraTia shall license the Software and provide Maintenance and Services to Client. This Agreement shall remain in effect unless and until terminated by ElraTia or Client in accordance with Section 10.\n" + //
            "\n" + //
            "SECTION 3. Software License.\n" + //
            "\n" + //
            "3.1 Subject to the terms and provisions of this Agreement, as well as the payment of License Fees, ElraTia hereby grants to Client, or an Authorized User of the Client, a perpetual, non-exclusive, non-transferable, and non-assignable license to use the version of the Software which is current at the time of the Effective Date for Client’s internal business purposes. The license covers the version of the Software which is current at the time of the Effective Date and any available Software Documentation.\n" + //
            "\n" + //
            "3.2 Client may install or otherwise utilize the Software on an Authorized Device. The Software may not be moved to another device. If the Client desires to move the Software to another device, the Client shall secure the prior approval of ElraTia, which may be granted subject to an additional fee.  Client shall not alter, modify, adapt, reverse engineer, decompile, disassemble, or create derivative works from the Software, nor take any other action intended to reproduce the source code of the Software or any part thereof without the prior written consent of ElraTia. The Client shall not remove any copyright or proprietary rights notices from the Software and shall reproduce all such notices on any copies made in accordance with this Section 3.2.\n" + //
            "\n" + //
            "3.3 Client may be allowed to transfer its right to use the Software provided (a) Client is in receipt of the prior written consent of ElraTia, which may be withheld by ElraTia in ElraTia’ sole discretion; (b) Client has paid any additional fee which ElraTia may charge Client at ElraTia’ sole discretion; and (c) Client transfers the most recent production release of the Software, including any and all updates to the Software.  Any transfer of Client’s right to use the Software made in violation of the terms and provisions of this Section 3.3 shall constitute a breach of this Agreement.\n" + //
            "\n" + //
            "3.4 Client agrees that the Software will not be shipped, transferred, or exported into any country or used in any manner prohibited by the United States Export Administration Act, or any other export laws, restrictions, or regulations.\n" + //
            "\n" + //
            "SECTION 4. Software Delivery and Installation.\n" + //
            "\n" + //
            "4.1 Upon payment of the License Fee, ElraTia shall make the version of the Software which is current at the time of the Effective Date available to Client along with a valid license key. Whether by providing an electronic download, physical distribution, or any other form of conveyance, the software shall be deemed delivered once it is made available to Client. The Client may also access and utilize any Software Documentation related to the Software delivered under the terms of this agreement.\n" + //
            "\n" + //
            "4.2 Client shall be responsible for installation of the Software on an Authorized Device that meets the requirements for operation of the Software as identified in the Software Documentation.\n" + //
            "\n" + //
            "SECTION 5. Nondisclosure of Confidential Information.\n" + //
            "\n" + //
            "5.1 ElraTia and Client agree that the party receiving Confidential Information shall exercise the same degree of care and protection with respect to the Confidential Information of the party disclosing the Confidential Information that it would exercise with respect to its own Confidential Information and shall not directly or indirectly disclose, copy, distribute, republish, or allow any third party to have access to any Confidential Information of the disclosing party, without the prior written consent of the disclosing party, except the receiving party may disclose Confidential Information on a need-to-know basis, to employees, agents or representatives of the receiving party who are informed by the receiving party of the confidential nature of the Confidential Information and the obligations of the receiving party under this Agreement or in accordance with a judicial or other governmental order, but only if the receiving party promptly notifies the disclosing party of the order and complies with any applicable protective or similar order.  The receiving party will cause its employees, agents and representatives to comply with the provisions of this Section 5.1.\n" + //
            "\n" + //
            "5.2 ElraTia and Client agree that the party receiving Confidential Information will promptly notify the disclosing party of any unauthorized use or disclosure of Confidential Information, or any other breach of this Agreement; and assist the disclosing party in every reasonable way to retrieve any Confidential Information that was used or disclosed by the receiving party or an employee, agent and representative of the receiving party without the disclosing party’s specific prior written authorization and to mitigate the harm caused by the unauthorized use or disclosure.\n" + //
            "\n" + //
            "5.3 ElraTia and Client agree that the party receiving Confidential Information will not breach Section 5.1 or Section 5.2 by using or disclosing Confidential Information if the receiving party demonstrates that the information used or disclosed (a) is generally available to the public other than as a result of a disclosure by the receiving party or an employee, agent and representative of the receiving party; (b) was received by the receiving party from a third party without any limitations on use or disclosure; or (c) was independently developed by the receiving party without use of the Confidential Information.\n" + //
            "\n" + //
            "5.4 ElraTia and Client agree that upon the request of the party disclosing Confidential Information, the receiving party will (a) promptly return to the disclosing party all materials furnished by the disclosing party containing Confidential Information, together with all copies and summaries of Confidential Information in the possession or under the control of the receiving party, and provide written certification that all such Confidential Information has been returned to the disclosing party, or (b) promptly destroy all materials furnished by the disclosing party containing Confidential Information, together with all copies and summaries of Confidential Information in the possession or under the control of the receiving party, and provide written certification that all such Confidential Information has been destroyed by the receiving party.\n" + //
            "\n" + //
            "5.5 ElraTia and Client acknowledge and agree that the remedies available at law for any breach of this Agreement will, by their nature, be inadequate.  Accordingly, each party may obtain injunctive relief or other equitable relief to restrain a breach or threatened breach of this Agreement or to specifically enforce this Agreement, without proving that any monetary damages have been sustained.\n" + //
            "\n" + //
            "SECTION 6. Software Ownership Rights; Intellectual Property Rights and Intellectual Property Rights Indemnification by ElraTia.\n" + //
            "\n" + //
            "6.1 Client acknowledges and agrees that the Software and Software Documentation, and all intellectual property rights therein, are (a) the sole and exclusive property of ElraTia; (b) protected by United States Copyright Law; and (c) the Software is a trade secret of ElraTia.  Except to the limited extent required for Client to use the Software pursuant to the license granted in Section 3.1, nothing in this Agreement will be deemed to grant, by implication, estoppel or otherwise, a license in any existing or future intellectual property of ElraTia. No title or ownership rights to the Software are transferred to Client by this Agreement, but shall remain with ElraTia. All rights not expressly granted by ElraTia with respect to the Software under this Agreement are reserved by ElraTia.\n" + //
            "\n" + //
            "6.2 ElraTia shall defend at its own expense any action against Client brought by a third party to the extent that the action is based upon a claim that the Software directly infringes any copyright filed in the United States or misappropriates any trade secret recognized as such under the Uniform Trade Secrets Act, and ElraTia will pay those costs and damages finally awarded against Client in any such action that are specifically attributable to such claim or those costs and damages agreed to in a monetary settlement of such action. ElraTia obligations under this Section 6.2 are conditioned on (a) Client notifying ElraTia within ten (10) days of notice of such action, (b) Client giving ElraTia sole control of the defense thereof and any related settlement negotiations, and (c) Client cooperating with ElraTia in such defense (including, without limitation, by making available to ElraTia all documents and materials in Client’s possession or control that are relevant to the infringement or misappropriation claims, and by making Client’s personnel available to testify or consult with ElraTia or its attorneys in connection with said defense). If the Software becomes, or in ElraTia’ opinion is likely to become, the subject of an infringement or misappropriate claim, ElraTia may, at its option and expense, either (i) procure for Client the right to continue using the Software; (ii) replace or modify the Software so that it becomes non-infringing, or (iii) terminate Client’s right to use the Software and give Client a refund or credit of the amounts actually paid by Client to ElraTia for the Software less a reasonable allowance for the period of time Client has used the Software.  ElraTia will have no obligation with respect to any infringement or misappropriation claim based upon (1) any use of the Software not in accordance with the Agreement or for purposes not intended by ElraTia; (2) any use of the Software in combination with other products, equipment, software, or data not supplied by ElraTia; (3) any use of any release of the Software other than the most current release made available to Client; or (4) any modification of the Software made by any person other than ElraTia. This Section 6.2 states ElraTia’ entire liability and Client’s sole and exclusive remedy for infringement and misappropriation claims and actions.\n" + //
            "\n" + //
            "SECTION 7. Maintenance and Additional Services.\n" + //
            "\n" + //
            "7.1 During the Maintenance Period ElraTia will provide Client with Maintenance. ElraTia’ continuing obligation to provide Maintenance is contingent on payment in full of the Maintenance Fees by Client to ElraTia. ElraTia maintenance agreements automatically renew for successive twelve (12) month periods unless Client provides written notice of its election to not renew sixty (60) days in advance of the renewal date. ElraTia may allow Client to pay the annual maintenance fee by credit card (ElraTia uses a PCI compliant third party system) and, with your agreement, ElraTia can annually automatically charge the Client credit card upon the renewal date.  Within the sixty (60) day period prior to the expiration of the Maintenance Period, ElraTia shall send Client an Invoice for Maintenance Fees for the next Maintenance Period. The Maintenance Fees charged to Client for the next Maintenance Period are subject to change in ElraTia’ sole discretion. Client’s payment of the Maintenance Fee in response to an Invoice for Maintenance prior to the expiration date of the then current Maintenance Period, will extend the Maintenance Period until the new expiration date indicated on ElraTia’ Invoice for Maintenance.  Client’s failure to pay the Maintenance Fees prior to the expiration date of the then current Maintenance Period shall constitute Client’s election to allow the Maintenance Period to expire without further notice from ElraTia. If the Maintenance Period is allowed to expire, ElraTia may condition any subsequent reinstatement of the Maintenance Period on payment by Client to ElraTia of an additional fee set by ElraTia in ElraTia’ sole discretion.\n" + //
            "\n" + //
            "7.2 The Maintenance provided by ElraTia during the Maintenance Period specifically and expressly does NOT include any Additional Services as defined in Section 1.1. Should Client require Additional Services, those Additional Services may be available subject to the payment of fees by Client to ElraTia and as otherwise agreed to in writing by ElraTia and Client.\n" + //
            "\n" + //
            "7.3 In the event ElraTia incurs any liability to Client, including but not limited to a credit balance and whether arising from this Agreement or otherwise, ElraTia may, without notice to Client, set-off the amount of such liability against any liability of Client to ElraTia, including but not limited to Maintenance Fees to be paid by Client to ElraTia for Maintenance pursuant to Section 7.1.\n" + //
            "\n" + //
            "SECTION 8. Limited Warranty and Warranty Disclaimer.\n" + //
            "\n" + //
            "8.1 ElraTia warrants that (a) the Software shall substantially conform to the Functional Specifications and (b) that the Software Documentation shall be substantially free of errors. This warranty shall extend for ninety (90) days from delivery of the Software as set forth in Section 4.1.  In the event of any breach of the warranty set forth in this Section 8.1, ElraTia’ sole and exclusive responsibility, and the Client’s sole and exclusive remedy, shall be for ElraTia to correct or replace, at no additional charge to Client, any portion of the Software found to be defective; provided, however, that if within a commercially reasonable period ElraTia neither corrects nor replaces the defective Software, then Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the License Fees paid to ElraTia.  ElraTia does not warrant that the operation of the Software will be uninterrupted or error free or that the Software will meet the Client’s operational requirements. ElraTia is not responsible for errors or defects in the Software caused by changes in or to the operating characteristics of the Client’s computer hardware or operating systems made after delivery of the Software as set forth in Section 4.1 or errors or defects in the Software caused by the interaction of the Software with third party programs or applications.  The warranty set forth in this Section 8.1 shall be void as to Software where noncompliance is caused or related to (a) the acts or omissions of non-ElraTia personnel, agents, or third parties; (b) any alternations or modifications made to the Software by Client, its personnel or agents; (c) use of the Software other than in the operating environment specified in the Software Documentation; or (d) coding, information, or specifications created or provided by the Client.\n" + //
            "\n" + //
            "8.2 ElraTia warrants that any Services provided by ElraTia pursuant to this Agreement shall be performed in accordance with the prevailing professional standards of the software industry.  In the event of any breach of the warranty set forth in this Section 8.2, ElraTia’ sole and exclusive responsibility, and the Client’s sole and exclusive remedy, shall be for ElraTia to correct, at no additional charge to Client, any portion of the Services found not to meet prevailing professional standards of the software industry; provided, however, that if within a commercially reasonable period ElraTia fails to correct the Services found not to meet prevailing professional standards of the software industry, then Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the fees paid to ElraTia for the Services.\n" + //
            "\n" + //
            "8.3 In the event of any breach of any provisions of this Agreement other than the warranties set forth in this Agreement, Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the License Fee.\n" + //
            "\n" + //
            "8.4 EXCEPT AS SET FORTH IN THIS SECTION 8, ELRATIA MAKES NO EXPRESS OR IMPLIED REPRESENTATIONS OR WARRANTIES WITH RESPECT TO THE SOFTWARE OR SERVICES, OR THEIR CONDITION, MERCHANTABILITY, FITNESS FOR ANY PARTICULAR PURPOSE OR USE BY CLIENT. ELRATIA FURNISHES THE ABOVE WARRANTIES IN LIEU OF ALL OTHER WARRANTIES, EXPRESSED OR IMPLIED, INCLUDING THE WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE.\n" + //
            "\n" + //
            "SECTION 9. Limitation of Liability.\n" + //
            "\n" + //
            "9.1 ELRATIA SHALL NOT BE LIABLE FOR ANY (a) SPECIAL, INDIRECT, INCIDENTAL, PUNITIVE, OR CONSEQUENTIAL DAMAGES, INCLUDING LOSS OF PROFITS, ARISING FROM OR RELATED TO A BREACH OF THIS AGREEMENT OR THE OPERATION OR USE OF THE SOFTWARE OR SERVICES INCLUDING SUCH DAMAGES, WITHOUT LIMITATION, AS DAMAGES ARISING FROM LOSS OF DATA OR PROGRAMMING, LOSS OF REVENUE OR PROFITS, FAILURE TO REALIZE SAVINGS OR OTHER BENEFITS, DAMAGE TO EQUIPMENT, AND CLAIMS AGAINST CUSTOMER BY ANY THIRD PARTY, EVEN IF ELRATIA HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES; (b) DAMAGES (REGARDLESS OF THEIR NATURE) FOR ANY DELAY OR FAILURE BY ELRATIA TO PERFORM ITS OBLIGATIONS UNDER THIS AGREEMENT DUE TO ANY CAUSE BEYOND ELRATIA’ REASONABLE CONTROL; OR (c) CLAIMS MADE A SUBJECT OF A LEGAL PROCEEDING AGAINST ELRATIA MORE THAN ONE (1) YEAR AFTER ANY SUCH CAUSE OF ACTION FIRST AROSE.\n" + //
            "\n" + //
            "9.2 NOTWITHSTANDING ANY OTHER PROVISIONS OF THIS AGREEMENT, BUT EXCLUDING ANY CLAIMS FOR INDEMNIFICATION UNDER SECTION 6, ELRATIA’ LIABILITY UNDER THIS AGREEMENT, WHETHER UNDER CONTRACT LAW, TORT LAW, WARRANTY, OR OTHERWISE SHALL BE LIMITED TO DIRECT DAMAGES NOT TO EXCEED THE AMOUNTS ACTUALLY RECEIVED BY ELRATIA UNDER THIS AGREEMENT.\n" + //
            "\n" + //
            "SECTION 10. Termination.\n" + //
            "\n" + //
            "10.1 ElraTia shall have the right to terminate this Agreement if (a) Client fails to pay any fees that are due, other than for Maintenance, within ten (10) days after receiving written notice of such obligation from ElraTia; (b) Client breaches any provision of this Agreement and fails to remedy such breach within thirty (30) days after receiving written notice of such breach; or (c) a proceeding is instituted by or against Client seeking to adjudicate it bankrupt or insolvent, or seeking liquidation, winding up, reorganization, arrangement, adjustment, protection, relief or composition of it or its debts under any law relating to bankruptcy, insolvency or reorganization or relief of debtors, or seeking an entry of an order for relief or the appointment of a receiver, trustee or other similar official for it or any substantial part of its property or taking any action to authorize any of the foregoing or similar actions by or against Client.\n" + //
            "\n" + //
            "10.2 Client shall have the right to terminate this Agreement if (a) ElraTia breaches any provision of this Agreement and fails to remedy such breach within thirty (30) days after receiving written notice of such breach; or (b) a proceeding is instituted by or against ElraTia seeking to adjudicate it bankrupt or insolvent, or seeking liquidation, winding up, reorganization, arrangement, adjustment, protection, relief or composition of it or its debts under any law relating to bankruptcy, insolvency or reorganization or relief of debtors, or seeking an entry of an order for relief or the appointment of a receiver, trustee or other similar official for it or any substantial part of its property or taking any action to authorize any of the foregoing or similar actions by or against ElraTia.\n" + //
            "\n" + //
            "10.3 Upon any termination of this Agreement, Client shall make no further use of the Software and shall either return to ElraTia or destroy originals and all copies of the Software and Software Documentation.  Client shall supply a written affidavit executed by an officer of Client to ElraTia certifying that it no longer possesses any embodiments of the Software or Software Documentation. No refunds or credits will be due Client.\n" + //
            "\n" + //
            "SECTION 11. Governing Law; Venue.\n" + //
            "\n" + //
            "ElraTia and Client agree that this Agreement shall be governed by and construed in accordance with the laws of the State of Minnesota without regard to conflict of laws principles.  Any action or proceeding seeking to enforce any provisions of, or based on any right or claim arising out of this Agreement will be brought against ElraTia or Client in Hennepin County Circuit Court of the State of Minnesota or, subject to applicable jurisdictional requirements in the United States District Court of the District of Minnesota, and ElraTia and Client consent to the jurisdiction of such courts (and of the appropriate appellate courts) in any such action or proceeding and waives any objection to such venue.\n" + //
            "\n" + //
            "SECTION 12. Waiver.\n" + //
            "\n" + //
            "ElraTia and Client agree that this Agreement may not be changed or modified, nor may any provision hereof be waived, except as agreed to in writing by ElraTia and Client.\n" + //
            "\n" + //
            "SECTION 13. Severability.\n" + //
            "\n" + //
            "If any provision of this Agreement is found to be illegal, invalid, or unenforceable, that provision shall not affect the validity or enforceability of this Agreement as a whole, and this Agreement shall then be construed in all respects as if such invalid or unenforceable provision was omitted.\n" + //
            "\n" + //
            "CLIENT ACKNOWLEDGES THAT CLIENT HAS READ THIS AGREEMENT, UNDERSTANDS IT, AND AGREES TO BE BOUND BY ITS TERMS AND CONDITIONS. CLIENT FURTHER AGREES THAT THE AGREEMENT IS A COMPLETE AND EXCLUSIVE STATEMENT OF THE AGREEMENT BETWEEN ELRATIA AND CLIENT AND THAT IT SUPERSEDES ALL PRIOR AND CONTEMPORANEOUS AGREEMENTS, NEGOTIATIONS, DISCUSSIONS, AND PROPOSALS, ORAL OR WRITTEN, AND ANY AND ALL OTHER COMMUNICATIONS RELATING TO THE SUBJECT MATTERS OF THE AGREEMENT.";

	/**
	 * Term-license text for version 4, the long sectioned license and services agreement used when
	 * the code type is 2 or 6. Its section 3.1 grants a limited license where the permanent
	 * version 4 text grants a perpetual one. Any wording change meant for both families has to be
	 * made in both constants, because neither is built from the other.
	 */
	private final static String termAgreeText0004 =
			"ElraTia, LLC SOFTWARE LICENSE AND SERVICES AGREEMENT\n"+
			"\n" +
			"This software license and service agreement (“Agreement”) is made by and between ElraTia LLC (ElraTia) and the entity on whose behalf such individual accepts this Agreement (“Client”) formed by installing or updating the Software. Please read all the terms and conditions set forth in this Agreement before accepting this Agreement. By installing or updating the Software Client hereby agrees to, and agrees to be bound by, the terms and conditions set forth in this Agreement, and represents to ElraTia that it is authorized to do so. If you do not agree to all the terms of this Agreement or if you do not have the authority to bind the Company or organization on whose behalf you are accepting this Agreement, do not install or update the Software.\n" +
			"\n" +
			"SECTION 1. Definitions.\n" +
			"\n" +
			"For the purposes of this Agreement, the following terms have the meanings set forth below:\n" +
			"\n" +
			"1.1 “Additional Services” shall mean implementation or integration services; training services; programming or coding services; data conversion services; or on-site consultation, other than those services provided by Maintenance defined in Section 1.9, provided by ElraTia at the request of the Client.\n" +
			"\n" +
			"1.2 “Authorized Device” shall mean a server, partition, computer, or any other virtual or otherwise emulated hardware system controlled or owned by Client and sanctioned by ElraTia.\n" +
			"\n" +
			"1.3 “Authorized User” shall mean a designated person or number of persons who are granted access to the Software by ElraTia.\n" +
			"\n" +
			"1.4 “Confidential Information” means any material, data, or information in whatever form or media of a party to this Agreement that is provided or disclosed to the other, and shall include, the Services rendered by ElraTia to Client, the Software licensed by ElraTia to Client, financial and operational information, and other matter relating to the operation of ElraTia’ or Client’s business, including information relating to actual or potential customers, accounting, finance or tax information and pricing information.\n" +
			"\n" +
			"1.5 “Invoice” shall mean any statement of charges issued by ElraTia for Software, Maintenance, or Services.\n" +
			"\n" +
			"1.6 “Effective Date” shall mean the date the Client accepts this Agreement.\n" +
			"\n" +
			"1.7 “Functional Specifications” shall mean those system and operational requirements set forth in the Software Documentation to which the Software shall conform.\n" +
			"\n" +
			"1.8 “License Fees” shall mean the fees paid to ElraTia for the right to use the version of the Software which is current at the time of the Effective Date. All fees are non-refundable.\n" +
			"\n" +
			"1.9 “Maintenance” shall mean providing the Client with (a) access to ElraTia’ technical assistance; (b) access to ElraTia’ self-service utilities; and (c) access to updates, and enhancements of the Software.\n" +
			"\n" +
			"1.10 “Maintenance Fees” shall mean the fees paid to ElraTia for Maintenance. All fees are non-refundable.\n" +
			"\n" +
			"1.11 “Maintenance Period” shall mean the period of time that ElraTia will provide Maintenance. The initial Maintenance Period shall commence and expire on the dates indicated on the Invoice. The Maintenance Period may be renewed by the Client in accordance with Section 7.\n" +
			"\n" +
			"1.12 “Services” shall mean collectively any Maintenance and Additional Services provided by ElraTia.\n" +
			"\n" +
			"1.13 “Software” shall mean the products delivered to Client under the terms of this Agreement, including all updates, add-ons, and enhancements created by ElraTia for those products.\n" +
			"\n" +
			"1.14 “Software Documentation” shall mean any tutorials, technical publications, and materials supplied with the Software which include system requirements for implementation and operation of the Software as well as the Functional Specifications of the Software.\n" +
			"\n" +
			"SECTION 2. Scope and Term of Agreement.\n" +
			"\n" +
			"This Agreement sets forth the terms and conditions under which ElraTia shall license the Software and provide Maintenance and Services to Client. This Agreement shall remain in effect unless and until terminated by ElraTia or Client in accordance with Section 10.\n" +
			"\n" +
			"SECTION 3. Software License.\n" +
			"\n" +
			"3.1 Subject to the terms and provisions of this Agreement, as well as the payment of License Fees, ElraTia hereby grants to Client, or an Authorized User of the Client, a limited, non-exclusive, non-transferable, and non-assignable license to use the version of the Software which is current at the time of the Effective Date for Client’s internal business purposes. The license covers the version of the Software which is current at the time of the Effective Date and any available Software Documentation.\n" +
			"\n" +
			"3.2 Client may install or otherwise utilize the Software on an Authorized Device. The Software may not be moved to another device. If the Client desires to move the Software to another device, the Client shall secure the prior approval of ElraTia, which may be granted subject to an additional fee.  Client shall not alter, modify, adapt, reverse engineer, decompile, disassemble, or create derivative works from the Software, nor take any other action intended to reproduce the source code of the Software or any part thereof without the prior written consent of ElraTia. The Client shall not remove any copyright or proprietary rights notices from the Software and shall reproduce all such notices on any copies made in accordance with this Section 3.2.\n" +
			"\n" +
			"3.3 Client may be allowed to transfer its right to use the Software provided (a) Client is in receipt of the prior written consent of ElraTia, which may be withheld by ElraTia in ElraTia’ sole discretion; (b) Client has paid any additional fee which ElraTia may charge Client at ElraTia’ sole discretion; and (c) Client transfers the most recent production release of the Software, including any and all updates to the Software.  Any transfer of Client’s right to use the Software made in violation of the terms and provisions of this Section 3.3 shall constitute a breach of this Agreement.\n" +
			"\n" +
			"3.4 Client agrees that the Software will not be shipped, transferred, or exported into any country or used in any manner prohibited by the United States Export Administration Act, or any other export laws, restrictions, or regulations.\n" +
			"\n" +
			"SECTION 4. Software Delivery and Installation.\n" +
			"\n" +
			"4.1 Upon payment of the License Fee, ElraTia shall make the version of the Software which is current at the time of the Effective Date available to Client along with a valid license key. Whether by providing an electronic download, physical distribution, or any other form of conveyance, the software shall be deemed delivered once it is made available to Client. The Client may also access and utilize any Software Documentation related to the Software delivered under the terms of this agreement.\n" +
			"\n" +
			"4.2 Client shall be responsible for installation of the Software on an Authorized Device that meets the requirements for operation of the Software as identified in the Software Documentation.\n" +
			"\n" +
			"SECTION 5. Nondisclosure of Confidential Information.\n" +
			"\n" +
			"5.1 ElraTia and Client agree that the party receiving Confidential Information shall exercise the same degree of care and protection with respect to the Confidential Information of the party disclosing the Confidential Information that it would exercise with respect to its own Confidential Information and shall not directly or indirectly disclose, copy, distribute, republish, or allow any third party to have access to any Confidential Information of the disclosing party, without the prior written consent of the disclosing party, except the receiving party may disclose Confidential Information on a need-to-know basis, to employees, agents or representatives of the receiving party who are informed by the receiving party of the confidential nature of the Confidential Information and the obligations of the receiving party under this Agreement or in accordance with a judicial or other governmental order, but only if the receiving party promptly notifies the disclosing party of the order and complies with any applicable protective or similar order.  The receiving party will cause its employees, agents and representatives to comply with the provisions of this Section 5.1.\n" +
			"\n" +
			"5.2 ElraTia and Client agree that the party receiving Confidential Information will promptly notify the disclosing party of any unauthorized use or disclosure of Confidential Information, or any other breach of this Agreement; and assist the disclosing party in every reasonable way to retrieve any Confidential Information that was used or disclosed by the receiving party or an employee, agent and representative of the receiving party without the disclosing party’s specific prior written authorization and to mitigate the harm caused by the unauthorized use or disclosure.\n" +
			"\n" +
			"5.3 ElraTia and Client agree that the party receiving Confidential Information will not breach Section 5.1 or Section 5.2 by using or disclosing Confidential Information if the receiving party demonstrates that the information used or disclosed (a) is generally available to the public other than as a result of a disclosure by the receiving party or an employee, agent and representative of the receiving party; (b) was received by the receiving party from a third party without any limitations on use or disclosure; or (c) was independently developed by the receiving party without use of the Confidential Information.\n" +
			"\n" +
			"5.4 ElraTia and Client agree that upon the request of the party disclosing Confidential Information, the receiving party will (a) promptly return to the disclosing party all materials furnished by the disclosing party containing Confidential Information, together with all copies and summaries of Confidential Information in the possession or under the control of the receiving party, and provide written certification that all such Confidential Information has been returned to the disclosing party, or (b) promptly destroy all materials furnished by the disclosing party containing Confidential Information, together with all copies and summaries of Confidential Information in the possession or under the control of the receiving party, and provide written certification that all such Confidential Information has been destroyed by the receiving party.\n" +
			"\n" +
			"5.5 ElraTia and Client acknowledge and agree that the remedies available at law for any breach of this Agreement will, by their nature, be inadequate.  Accordingly, each party may obtain injunctive relief or other equitable relief to restrain a breach or threatened breach of this Agreement or to specifically enforce this Agreement, without proving that any monetary damages have been sustained.\n" +
			"\n" +
			"SECTION 6. Software Ownership Rights; Intellectual Property Rights and Intellectual Property Rights Indemnification by ElraTia.\n" +
			"\n" +
			"6.1 Client acknowledges and agrees that the Software and Software Documentation, and all intellectual property rights therein, are (a) the sole and exclusive property of ElraTia; (b) protected by United States Copyright Law; and (c) the Software is a trade secret of ElraTia.  Except to the limited extent required for Client to use the Software pursuant to the license granted in Section 3.1, nothing in this Agreement will be deemed to grant, by implication, estoppel or otherwise, a license in any existing or future intellectual property of ElraTia. No title or ownership rights to the Software are transferred to Client by this Agreement, but shall remain with ElraTia. All rights not expressly granted by ElraTia with respect to the Software under this Agreement are reserved by ElraTia.\n" +
			"\n" +
			"6.2 ElraTia shall defend at its own expense any action against Client brought by a third party to the extent that the action is based upon a claim that the Software directly infringes any copyright filed in the United States or misappropriates any trade secret recognized as such under the Uniform Trade Secrets Act, and ElraTia will pay those costs and damages finally awarded against Client in any such action that are specifically attributable to such claim or those costs and damages agreed to in a monetary settlement of such action. ElraTia obligations under this Section 6.2 are conditioned on (a) Client notifying ElraTia within ten (10) days of notice of such action, (b) Client giving ElraTia sole control of the defense thereof and any related settlement negotiations, and (c) Client cooperating with ElraTia in such defense (including, without limitation, by making available to ElraTia all documents and materials in Client’s possession or control that are relevant to the infringement or misappropriation claims, and by making Client’s personnel available to testify or consult with ElraTia or its attorneys in connection with said defense). If the Software becomes, or in ElraTia’ opinion is likely to become, the subject of an infringement or misappropriate claim, ElraTia may, at its option and expense, either (i) procure for Client the right to continue using the Software; (ii) replace or modify the Software so that it becomes non-infringing, or (iii) terminate Client’s right to use the Software and give Client a refund or credit of the amounts actually paid by Client to ElraTia for the Software less a reasonable allowance for the period of time Client has used the Software.  ElraTia will have no obligation with respect to any infringement or misappropriation claim based upon (1) any use of the Software not in accordance with the Agreement or for purposes not intended by ElraTia; (2) any use of the Software in combination with other products, equipment, software, or data not supplied by ElraTia; (3) any use of any release of the Software other than the most current release made available to Client; or (4) any modification of the Software made by any person other than ElraTia. This Section 6.2 states ElraTia’ entire liability and Client’s sole and exclusive remedy for infringement and misappropriation claims and actions.\n" +
			"\n" +
			"SECTION 7. Maintenance and Additional Services.\n" +
			"\n" +
			"7.1 During the Maintenance Period ElraTia will provide Client with Maintenance. ElraTia’ continuing obligation to provide Maintenance is contingent on payment in full of the Maintenance Fees by Client to ElraTia. ElraTia maintenance agreements automatically renew for successive twelve (12) month periods unless Client provides written notice of its election to not renew sixty (60) days in advance of the renewal date. ElraTia may allow Client to pay the annual maintenance fee by credit card (ElraTia uses a PCI compliant third party system) and, with your agreement, ElraTia can annually automatically charge the Client credit card upon the renewal date.  Within the sixty (60) day period prior to the expiration of the Maintenance Period, ElraTia shall send Client an Invoice for Maintenance Fees for the next Maintenance Period. The Maintenance Fees charged to Client for the next Maintenance Period are subject to change in ElraTia’ sole discretion. Client’s payment of the Maintenance Fee in response to an Invoice for Maintenance prior to the expiration date of the then current Maintenance Period, will extend the Maintenance Period until the new expiration date indicated on ElraTia’ Invoice for Maintenance.  Client’s failure to pay the Maintenance Fees prior to the expiration date of the then current Maintenance Period shall constitute Client’s election to allow the Maintenance Period to expire without further notice from ElraTia. If the Maintenance Period is allowed to expire, ElraTia may condition any subsequent reinstatement of the Maintenance Period on payment by Client to ElraTia of an additional fee set by ElraTia in ElraTia’ sole discretion.\n" +
			"\n" +
			"7.2 The Maintenance provided by ElraTia during the Maintenance Period specifically and expressly does NOT include any Additional Services as defined in Section 1.1. Should Client require Additional Services, those Additional Services may be available subject to the payment of fees by Client to ElraTia and as otherwise agreed to in writing by ElraTia and Client.\n" +
			"\n" +
			"7.3 In the event ElraTia incurs any liability to Client, including but not limited to a credit balance and whether arising from this Agreement or otherwise, ElraTia may, without notice to Client, set-off the amount of such liability against any liability of Client to ElraTia, including but not limited to Maintenance Fees to be paid by Client to ElraTia for Maintenance pursuant to Section 7.1.\n" +
			"\n" +
			"SECTION 8. Limited Warranty and Warranty Disclaimer.\n" +
			"\n" +
			"8.1 ElraTia warrants that (a) the Software shall substantially conform to the Functional Specifications and (b) that the Software Documentation shall be substantially free of errors. This warranty shall extend for ninety (90) days from delivery of the Software as set forth in Section 4.1.  In the event of any breach of the warranty set forth in this Section 8.1, ElraTia’ sole and exclusive responsibility, and the Client’s sole and exclusive remedy, shall be for ElraTia to correct or replace, at no additional charge to Client, any portion of the Software found to be defective; provided, however, that if within a commercially reasonable period ElraTia neither corrects nor replaces the defective Software, then Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the License Fees paid to ElraTia.  ElraTia does not warrant that the operation of the Software will be uninterrupted or error free or that the Software will meet the Client’s operational requirements. ElraTia is not responsible for errors or defects in the Software caused by changes in or to the operating characteristics of the Client’s computer hardware or operating systems made after delivery of the Software as set forth in Section 4.1 or errors or defects in the Software caused by the interaction of the Software with third party programs or applications.  The warranty set forth in this Section 8.1 shall be void as to Software where noncompliance is caused or related to (a) the acts or omissions of non-ElraTia personnel, agents, or third parties; (b) any alternations or modifications made to the Software by Client, its personnel or agents; (c) use of the Software other than in the operating environment specified in the Software Documentation; or (d) coding, information, or specifications created or provided by the Client.\n" +
			"\n" +
			"8.2 ElraTia warrants that any Services provided by ElraTia pursuant to this Agreement shall be performed in accordance with the prevailing professional standards of the software industry.  In the event of any breach of the warranty set forth in this Section 8.2, ElraTia’ sole and exclusive responsibility, and the Client’s sole and exclusive remedy, shall be for ElraTia to correct, at no additional charge to Client, any portion of the Services found not to meet prevailing professional standards of the software industry; provided, however, that if within a commercially reasonable period ElraTia fails to correct the Services found not to meet prevailing professional standards of the software industry, then Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the fees paid to ElraTia for the Services.\n" +
			"\n" +
			"8.3 In the event of any breach of any provisions of this Agreement other than the warranties set forth in this Agreement, Client’s sole and exclusive remedy shall be to receive direct damages not to exceed the License Fee.\n" +
			"\n" +
			"8.4 EXCEPT AS SET FORTH IN THIS SECTION 8, ELRATIA MAKES NO EXPRESS OR IMPLIED REPRESENTATIONS OR WARRANTIES WITH RESPECT TO THE SOFTWARE OR SERVICES, OR THEIR CONDITION, MERCHANTABILITY, FITNESS FOR ANY PARTICULAR PURPOSE OR USE BY CLIENT. ELRATIA FURNISHES THE ABOVE WARRANTIES IN LIEU OF ALL OTHER WARRANTIES, EXPRESSED OR IMPLIED, INCLUDING THE WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE.\n" +
			"\n" +
			"SECTION 9. Limitation of Liability.\n" +
			"\n" +
			"9.1 ELRATIA SHALL NOT BE LIABLE FOR ANY (a) SPECIAL, INDIRECT, INCIDENTAL, PUNITIVE, OR CONSEQUENTIAL DAMAGES, INCLUDING LOSS OF PROFITS, ARISING FROM OR RELATED TO A BREACH OF THIS AGREEMENT OR THE OPERATION OR USE OF THE SOFTWARE OR SERVICES INCLUDING SUCH DAMAGES, WITHOUT LIMITATION, AS DAMAGES ARISING FROM LOSS OF DATA OR PROGRAMMING, LOSS OF REVENUE OR PROFITS, FAILURE TO REALIZE SAVINGS OR OTHER BENEFITS, DAMAGE TO EQUIPMENT, AND CLAIMS AGAINST CUSTOMER BY ANY THIRD PARTY, EVEN IF ELRATIA HAS BEEN ADVISED OF THE POSSIBILITY OF SUCH DAMAGES; (b) DAMAGES (REGARDLESS OF THEIR NATURE) FOR ANY DELAY OR FAILURE BY ELRATIA TO PERFORM ITS OBLIGATIONS UNDER THIS AGREEMENT DUE TO ANY CAUSE BEYOND ELRATIA’ REASONABLE CONTROL; OR (c) CLAIMS MADE A SUBJECT OF A LEGAL PROCEEDING AGAINST ELRATIA MORE THAN ONE (1) YEAR AFTER ANY SUCH CAUSE OF ACTION FIRST AROSE.\n" +
			"\n" +
			"9.2 NOTWITHSTANDING ANY OTHER PROVISIONS OF THIS AGREEMENT, BUT EXCLUDING ANY CLAIMS FOR INDEMNIFICATION UNDER SECTION 6, ELRATIA’ LIABILITY UNDER THIS AGREEMENT, WHETHER UNDER CONTRACT LAW, TORT LAW, WARRANTY, OR OTHERWISE SHALL BE LIMITED TO DIRECT DAMAGES NOT TO EXCEED THE AMOUNTS ACTUALLY RECEIVED BY ELRATIA UNDER THIS AGREEMENT.\n" +
			"\n" +
			"SECTION 10. Termination.\n" +
			"\n" +
			"10.1 ElraTia shall have the right to terminate this Agreement if (a) Client fails to pay any fees that are due, other than for Maintenance, within ten (10) days after receiving written notice of such obligation from ElraTia; (b) Client breaches any provision of this Agreement and fails to remedy such breach within thirty (30) days after receiving written notice of such breach; or (c) a proceeding is instituted by or against Client seeking to adjudicate it bankrupt or insolvent, or seeking liquidation, winding up, reorganization, arrangement, adjustment, protection, relief or composition of it or its debts under any law relating to bankruptcy, insolvency or reorganization or relief of debtors, or seeking an entry of an order for relief or the appointment of a receiver, trustee or other similar official for it or any substantial part of its property or taking any action to authorize any of the foregoing or similar actions by or against Client.\n" +
			"\n" +
			"10.2 Client shall have the right to terminate this Agreement if (a) ElraTia breaches any provision of this Agreement and fails to remedy such breach within thirty (30) days after receiving written notice of such breach; or (b) a proceeding is instituted by or against ElraTia seeking to adjudicate it bankrupt or insolvent, or seeking liquidation, winding up, reorganization, arrangement, adjustment, protection, relief or composition of it or its debts under any law relating to bankruptcy, insolvency or reorganization or relief of debtors, or seeking an entry of an order for relief or the appointment of a receiver, trustee or other similar official for it or any substantial part of its property or taking any action to authorize any of the foregoing or similar actions by or against ElraTia.\n" +
			"\n" +
			"10.3 Upon any termination of this Agreement, Client shall make no further use of the Software and shall either return to ElraTia or destroy originals and all copies of the Software and Software Documentation.  Client shall supply a written affidavit executed by an officer of Client to ElraTia certifying that it no longer possesses any embodiments of the Software or Software Documentation. No refunds or credits will be due Client.\n" +
			"\n" +
			"SECTION 11. Governing Law; Venue.\n" +
			"\n" +
			"ElraTia and Client agree that this Agreement shall be governed by and construed in accordance with the laws of the State of Minnesota without regard to conflict of laws principles.  Any action or proceeding seeking to enforce any provisions of, or based on any right or claim arising out of this Agreement will be brought against ElraTia or Client in Hennepin County Circuit Court of the State of Minnesota or, subject to applicable jurisdictional requirements in the United States District Court of the District of Minnesota, and ElraTia and Client consent to the jurisdiction of such courts (and of the appropriate appellate courts) in any such action or proceeding and waives any objection to such venue.\n" +
			"\n" +
			"SECTION 12. Waiver.\n" +
			"\n" +
			"ElraTia and Client agree that this Agreement may not be changed or modified, nor may any provision hereof be waived, except as agreed to in writing by ElraTia and Client.\n" +
			"\n" +
			"SECTION 13. Severability.\n" +
			"\n" +
			"If any provision of this Agreement is found to be illegal, invalid, or unenforceable, that provision shall not affect the validity or enforceability of this Agreement as a whole, and this Agreement shall then be construed in all respects as if such invalid or unenforceable provision was omitted.\n" +
			"\n" +
			"CLIENT ACKNOWLEDGES THAT CLIENT HAS READ THIS AGREEMENT, UNDERSTANDS IT, AND AGREES TO BE BOUND BY ITS TERMS AND CONDITIONS. CLIENT FURTHER AGREES THAT THE AGREEMENT IS A COMPLETE AND EXCLUSIVE STATEMENT OF THE AGREEMENT BETWEEN ELRATIA AND CLIENT AND THAT IT SUPERSEDES ALL PRIOR AND CONTEMPORANEOUS AGREEMENTS, NEGOTIATIONS, DISCUSSIONS, AND PROPOSALS, ORAL OR WRITTEN, AND ANY AND ALL OTHER COMMUNICATIONS RELATING TO THE SUBJECT MATTERS OF THE AGREEMENT.";

	/**
	 * Private and empty, so no instance can be created from outside. Every member is static and is
	 * reached through the class name.
	 */
	private OS400LicenseAgreementText()
	{
	}

  /**
   * Maps a license to the agreement text to show for it. The code type picks the family: 2 and 6
   * give term texts, and any other value gives permanent texts. The normalized agreement version
   * then picks the text within that family. The license and its product code must be non-null,
   * because getCodeType, getLicAgrVer and equals are called on them directly. Nothing is cached,
   * so version 5 rereads the RTF file on every call.
   */
  public static String getAgreementText(OS400ProductLicense license)
  {
    // This local hides the static field of the same name, which is why the term switch refers to
    // that field by its class-qualified name. The empty value would be returned only if no case
    // assigned a text. The clamps below keep the version in 1 to 5, and both inner switches have a
    // case for each of those values.
    String agreementText = "";
    
    // Copied into a local int, so the TRN override below changes only this method's choice and
    // never the license object itself.
    int codeType = license.getCodeType();
    // Raw stored version. After the two clamps it lies in 1 to 5: for example, 0 or -3 becomes 1,
    // 7 becomes 5, and 3 stays 3.
    int licAgrVer = license.getLicAgrVer();
      
    // treat a version of 0 or less as version 1
    if(licAgrVer <= 0)
      licAgrVer = 1;
    
    // TRN products always get the version 2 agreement of code type 1
    if(license.getProductCode().equals("TRN")) {
        // Code type 1 is neither 2 nor 6, so TRN always lands in the permanent family whatever
        // code type the license holds. For example, a TRN license with code type 6 and version 4
        // still yields permanent version 2.
        codeType = 1;
        // Set after the lower clamp and before the upper one. Since 2 lies inside both bounds,
        // neither clamp can alter it.
        licAgrVer = 2;
      }
    
    // versions above 5 use the newest agreement
    if(licAgrVer > 5)
      licAgrVer = 5;
    
    // Outer choice of family. After the clamps, the version here is always between 1 and 5, so the
    // inner switches only need to cover those values.
    switch (codeType)
    {
      // Code types 2 and 6 share the term branch through stacked case labels with no statements
      // between them.
      case 2:
      case 6:
        // Inner switch on the clamped version. Each case ends with break, so the chosen text is
        // not overwritten by the case that follows.
        switch (licAgrVer)
        {
          // For example, code type 2 with a stored version of 0 is raised to 1 and gets this text.
          case 1: agreementText = termAgreeText0001;
            break;
          // For example, code type 6 with stored version 2 gets the temporary-license text that
          // ends its maintenance list with e-mail support.
          case 2: agreementText = termAgreeText0002;
            break;
          // For example, code type 2 with stored version 3 gets the term text whose maintenance
          // list has two benefits.
          case 3: agreementText = termAgreeText0003;
            break;
          // For example, code type 6 with stored version 4 gets the sectioned agreement with the
          // limited grant in section 3.1.
          case 4: agreementText = termAgreeText0004;
            break;
          // Reached for version 5 and, after the upper clamp, for every stored version above 5.
          // For example, code type 6 with version 9 ends here and reads the agreement from disk
          // instead of a constant.
          case 5:
            // Yields the file's plain text or, when reading fails, an error message beginning with
            // a support request, so the caller still receives a string in both cases.
            agreementText = getLicenseFromRTF();
            break;
          default:
            agreementText = OS400LicenseAgreementText.agreementText;
            break;
        }
        // Leaves the outer switch. Without it, control would fall into the default branch and
        // replace the term text with the permanent text for the same version.
        break;
      // Taken for every code type other than 2 and 6, including 0, negative values and the value 1
      // forced for TRN products.
      default:
        // Has no default case and relies on the clamps keeping the version in 1 to 5. A value
        // outside that range would leave the empty string in place.
        switch (licAgrVer)
        {
          // For example, code type 1 with stored version 1, or with version -1 after the lower
          // clamp, gets this text.
          case 1: agreementText = permAgreeText0001;
            break;
          // Every TRN product reaches this case, as does any non-term code type with stored
          // version 2.
          case 2: agreementText = permAgreeText0002;
            break;
          // For example, code type 3 with stored version 3 gets the permanent text whose
          // maintenance list has two benefits.
          case 3: agreementText = permAgreeText0003;
            break;
          // For example, code type 1 with stored version 4 gets the sectioned agreement with the
          // perpetual grant in section 3.1.
          case 4: agreementText = permAgreeText0004;
            break;
          case 5:
            // Both families read the same file, so at version 5 term and permanent licenses
            // receive identical text.
            agreementText = getLicenseFromRTF();
            break;
        }
        // Closes the last branch of the outer switch. No case follows that could be fallen into.
        break;
    }
    // The result is one of the constants above, the text read from disk, or the error message
    // produced by getLicenseFromRTF.
    return agreementText;
  }

      /**
       * Reads ElraTia-SLSA.rtf from the working directory and returns its plain text. It never
       * throws, because any failure is turned into a message string, so callers always get
       * displayable non-null text.
       */
      public static String getLicenseFromRTF()
      {
          // Rebuilt from appHomeDir on every call, so the lookup always uses the working directory
          // captured when the class was initialized.
          licenseDir = new File(appHomeDir.getPath());
          // Only builds the path and does not check that the file exists. A missing file surfaces
          // when the stream is opened below and ends up in the catch block as message text.
          licenseFile = new File(licenseDir, LICENSENAME);
          
          boolean debugme = false;
          
          if(debugme) {
              licenseDir = new File("C:" + SEP + "Git" + SEP + "helpsys" + SEP + "robot" + SEP + "network" + SEP + "builds" + SEP + "Windows");
              licenseFile = new File(licenseDir, LICENSENAME);
          }

          // Declared before the try so the finally block can see it. It stays null when opening
          // the file fails.
          FileInputStream fis = null;
          HWPFDocument document = null;

          // Any exception thrown while opening, parsing or extracting the text is caught below and
          // turned into message text instead of reaching the caller.
          try {
              // Throws FileNotFoundException when the file is missing, is a directory, or cannot
              // be opened for reading. That exception goes to the catch below.
              fis = new FileInputStream(licenseFile.getAbsolutePath());

              // In-memory Swing document that receives the parsed content. It is local, so each
              // call starts from an empty document and earlier reads leave nothing behind.
              DefaultStyledDocument styledDoc = new DefaultStyledDocument();
              // RTFEditorKit parses the stream and inserts the content at offset 0 of the empty
              // document. It can throw IOException or BadLocationException, and both are caught
              // below. Swing's RTF reader understands only part of the RTF format, so constructs
              // it does not handle may be missing from the text.
              new RTFEditorKit().read(fis, styledDoc, 0);
              // Reads the whole document, from offset 0 for its full length, as plain text.
              // Styling such as fonts and bold is not carried over; only characters and line
              // breaks remain.
              String rtfText = new String(styledDoc.getText(0, styledDoc.getLength()));
              // The square brackets make | a literal character. A bare "|" pattern would be an
              // alternation of two empty patterns and would insert a quote at every position. For
              // example, |Agreement| becomes "Agreement" with straight double quotes.
              String returnText = new String(rtfText.replaceAll("[|]", "\"")); // the document uses "|" as quotes, so turn them back into quotes
              // Returned from inside the try. The finally block still runs and closes the stream
              // before the caller receives the text.
              return returnText;
          }
          catch (Exception e) {
              // Guarded because many exceptions have no cause; a FileNotFoundException for a
              // missing file, for instance, usually carries none. String concatenation then writes
              // the null as the word null.
              String causeMessage = e.getCause() != null ? e.getCause().getMessage() : null;
              // The same cause and message text also goes into the returned string, so the details
              // reach the user even when trace logging is off.
              logger.trace("Exception " + causeMessage + "  |||  " + e.getMessage());
              // Returned in place of the agreement, so the user sees a request to call support
              // followed by the cause message and the exception message, separated by |||. For a
              // missing file, the second part is the exception's message, which normally includes
              // the path that was tried.
              return "Please call ElraTia support. \n\n" +
              "Exception " + causeMessage + "  |||  " + e.getMessage();
          }
          finally {
              // Close errors are caught and dropped inside the finally block, so they never
              // replace the value already returned by the try or catch block.
              try {
                  // fis is still null when the FileInputStream constructor threw, so close is
                  // attempted only on a stream that was actually opened.
                  if (fis != null) {
                      // Releases the file handle on both the success path and the error path,
                      // because the finally block runs after either return.
                      fis.close();
                  }
                  if (document != null) {
                      document.close();
                  }
              } catch (Exception e) {
              }
          }
      }
}
