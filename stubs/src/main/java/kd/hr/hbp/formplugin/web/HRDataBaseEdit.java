// Stand-in for the Kingdee Cosmic HR class kd.hr.hbp.formplugin.web.HRDataBaseEdit: the base of HR bill and dynamic-form edit plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
