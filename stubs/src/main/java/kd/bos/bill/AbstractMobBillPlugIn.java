// Stand-in for the Kingdee Cosmic class kd.bos.bill.AbstractMobBillPlugIn: a mobile bill page's plug-in.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class AbstractMobBillPlugIn extends AbstractMobFormPlugin {
}
