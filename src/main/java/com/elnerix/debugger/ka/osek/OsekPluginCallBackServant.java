package com.elnerix.debugger.ka.osek;

import corba.oseka.OsekPluginCallBackPOA;

/**
 * The Java call-back object the OSEK aware debugger calls this plug-in through.
 */
public class OsekPluginCallBackServant extends OsekPluginCallBackPOA {
}
