// Stand-in for the Kingdee Cosmic class kd.bos.form.plugin.AbstractMobFormPlugin: a mobile page's plug-in.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
