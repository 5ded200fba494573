package com.elratia.common.client.os400;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the logger, the application directory, the license file name and location,
 * and the license agreement texts.
 */
public class OS400LicenseAgreementText {
	/**
	 * One logger for the whole class, since every member here is static.
	 */
	private static final Logger logger = LogManager.getLogger(OS400LicenseAgreementText.class);

	/**
	 * Resolved once, when the class is initialised, from the JVM's working directory. Changing the
	 * user.dir property later does not move this directory.
	 */
	private static final File appHomeDir = new File(System.getProperty("user.dir"));
	
	/**
	 * This is a bare file name with no directory part. It is meant to be joined to a directory
	 * with SEP, not opened on its own.
	 */
	private static final String LICENSENAME = "ElraTia-SLSA.rtf";
	/**
	 * This is the platform's name separator, '\\' on Windows and '/' elsewhere. Using it keeps
	 * paths built from LICENSENAME valid on each host.
	 */
	private static final char SEP = File.separatorChar;
	/**
	 * Starts as null, and null means no directory has been chosen yet. Anything that reads this
	 * field must handle the null case, because the field is not final and nothing here assigns it.
	 */
	private static File licenseDir = null;
	/**
	 * Also null until assigned, and not final, so it can be set apart from licenseDir. A non-null
	 * value does not prove the file exists on disk.
	 */
	private static File licenseFile = null;

	private static final String agreementText = "BY CLICKING \u201CAGREE,\u201D OR INSTALLING, COPYING OR OTHERWISE USING THE SOFTWARE PRODUCT (\u201CPRODUCT\u201D), YOU ACKNOWLEDGE THAT, WHETHER AS AN INDIVIDUAL OR AN AUTHORIZED REPRESENTATIVE OF AN ENTITY WITH AUTHORITY TO BIND IT (\u201Cpurchaser\u201D), YOU HAVE READ THIS LICENSE AGREEMENT, UNDERSTAND IT, AND AGREE TO BE BOUND BY IT. *\n\n" +
	"LICENSE\n\nUpon receipt of Purchaser\u2019s payment for the Product (which includes the software and accompanying documentation), Examplesoft grants the Purchaser (the licensing party identified in the final quote or purchase order pursuant to which the Product was made available) a perpetual, limited, non-exclusive, non-transferable license to use the Product solely on the IBM\u00AE System i\u00AE (System i5\u00AE, iSeries\u00AE, or AS/400\u00AE) CPU or partition specified in Purchaser\u2019s order and solely for Purchaser\u2019s internal business purposes, and subject to all the terms and conditions of this Agreement. Purchaser shall not (i) transfer the Product to another System i (System i5, iSeries, or AS/400) CPU or partition; (ii) permit any third party access to the Product, including but not limited to external hosting or third-party IT outsourcing vendors, without obtaining prior written consent to such an arrangement from Examplesoft; (iii) reverse engineer, translate, disassemble, decompile, sell, rent, assign, lease, manufacture, adapt, create derivative works from, or otherwise modify or distribute the Product or any part thereof; (iv) copy, in whole or in part, the Product with the exception of one copy of the Product for backup or archival purposes; (v) delete any copyright, trademark, patent, or other notices of proprietary rights of Examplesoft as they appear anywhere in or on the Product.\n\n" +
	"Examplesoft reserves all rights, title, interest, ownership, and proprietary rights in and to the Product, including but not limited to, all copies of the Product and any patent rights, copyrights, trademark rights, trade secret rights, and any other intellectual property rights. The Product is protected both by United States law and international treaty provisions.\n\n" +
	"The Product is provided \u201CAS IS\u201D WITHOUT WARRANTY, EXPRESS OR IMPLIED, INCLUDING IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. Examplesoft DOES NOT WARRANT THAT THE PRODUCT WILL MEET PURCHASER\u2019S REQUIREMENTS, OPERATE IN COMBINATION WITH OTHER SOFTWARE, OR BE UNINTERRUPTED OR ERROR-FREE. In no event shall Examplesoft be liable for any lost revenue, profit, or data, or for special, indirect, consequential, incidental, or punitive damages arising out of the use of or inability to use the Product even if Examplesoft has been advised of the possibility of such damages. In no event shall Examplesoft\u2019 total liability to Purchaser exceed the amount of any license fee paid by Purchaser to Examplesoft for the product. The foregoing limitations shall apply even if the remedy fails of its essential purpose.\n\n" +
	"Examplesoft may terminate this Agreement immediately if Purchaser fails to comply with any provision of this Agreement or if Customer ceases to carry on its present business or becomes insolvent, makes a general assignment for the benefit of creditors, or is involved in a bankruptcy or receivership proceeding. Examplesoft\u2019 right to terminate the Agreement is in addition to and not in limitation of any other available remedies. Upon termination, Purchaser agrees to destroy the original and all copies of the Product in its possession or control. This Agreement and any dispute arising from or relating to it shall be governed by and construed and enforced in accordance with Minnesota law, without reference to conflicts of laws principles. Any legal action or proceeding shall be instituted in a state or federal court in Hennepin County, Minnesota, USA. This Agreement constitutes the complete agreement between the parties and supersedes all prior or contemporaneous agreements or representations, written or oral, concerning the subject matter of this Agreement including any purchase order or ordering document. This Agreement may not be modified or amended except in writing and signed. Examplesoft may assign any or all of its rights under the License or Maintenance agreement at any time without notice." +
	"\n\n*NOTE TO PURCHASERS OUTSIDE THE U.S.:  You also agree to be bound by any additional license terms and conditions presented to you by the authorized Examplesoft distributor from whom you purchased the Product (\u201Cadditional license terms\u201D).  The additional license terms are incorporated in this Agreement to the extent they do not explicitly conflict with any of the terms set forth above.";

	/**
	 * The heading line and the hardware-specific clauses (System i, iSeries, AS/400, OS/400,
	 * i5/OS) separate this variant from 0002 and 0003. The asterisk in the opening clause again
	 * refers to the note that follows the assignment paragraph. The bullet lines are broken by
	 * hand with "\n" plus a three-space indent, so the layout assumes a fixed-width display.
	 * Rewrapping them changes how they look. "\n\n\n" before the training sentence leaves two
	 * blank lines.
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
	 * This variant names a generic "system" instead of specific hardware and has no asterisk or
	 * note for customers outside the U.S. Its maintenance list has three bullets, the last being
	 * e-mail support. The first bullet keeps a run of spaces where an explicit line break sits in
	 * 0001, so it shows as one long line.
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
	 * This matches 0002 except that the e-mail support bullet is gone, and the text ends with a
	 * trailing line after two blank lines. Any change to a clause shared by 0002 and 0003 has to
	 * be made in both strings, because nothing here builds one from the other.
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
}
