/*
 * Shows an application's start-up order and a few library calls. The WOApplicationName property is
 * set before the ERXApplication is built, and ECFactory is registered before any editing context
 * is asked for. Each later line calls one utility and prints its result next to a fixed label.
 */
package it.belmedor.xpc.example;

import er.extensions.appserver.ERXApplication;
import er.extensions.eof.ERXEC;

import it.belmedor.xpc._ec.ECFactory;
import it.belmedor.xpc.barcode.Code128;
import it.belmedor.xpc.numeric.BigDecimalUtils;
import it.belmedor.xpc.numeric.XPNumberFormatter;
import it.belmedor.xpc.utils.FatturaElettronica;
import it.belmedor.xpc.utils.PICFUtils;

import java.math.BigDecimal;

/**
 * Plays the application's part: sets up the stand-in application, registers ECFactory as the
 * editing-context factory, then calls a few XPC jobs and prints what they return.
 */
public class Example {
	public static void main(String[] args) {
		System.setProperty("WOApplicationName", "XPCExample");
		new ERXApplication();
		// This must come before the first ERXEC.newEditingContext call, so the class name printed
		// below is the one ECFactory makes rather than the default.
		ERXEC.setFactory(new ECFactory());

		System.out.println("application:              " + ERXApplication.application().name());
		System.out.println("new editing context:      " + ERXEC.newEditingContext().getClass().getName());
		System.out.println("partita IVA 12345678903:  " + PICFUtils.partitaIvaItOk("12345678903"));
		System.out.println("codice fiscale ok:        " + PICFUtils.codiceFiscaleOk("RSSMRA80A01H501U"));
		System.out.println("progressivo univoco 1295: " + FatturaElettronica.toProgressivoUnivoco(1295));
		// Going by the label, 100 less 10% is 90, and 90 less 5% is 85.5; new2Dec then formats
		// that value.
		BigDecimal price = BigDecimalUtils.applyProgressiveDiscounts(2, new BigDecimal("100"), new BigDecimal("10"), new BigDecimal("5"));
		System.out.println("100 less 10% then 5%:     " + XPNumberFormatter.new2Dec().format(price));
		System.out.println("1234567 as integer:       " + XPNumberFormatter.newInteger().format(1234567));
		// The result is printed as integer code points because its start, check and stop
		// characters may not be printable.
		System.out.println("Code128 of \"1234\":        " + Code128.codeIt("1234").chars().mapToObj(Integer::toString).toList());
	}
}
