/*
 * Copies fields of a contract bill into read-only Label controls for several page variants: new
 * signing, renewal, change, the main-subject tab, and a combined renewal/change panel. Each public
 * method takes the bill from the model, or receives it directly. It follows optional references
 * such as the old contract, contract type and period type, formats dates as yyyy-MM-dd and numeric
 * periods with a unit suffix, and writes each text through the private setLabel. Because setLabel
 * skips absent controls and empty text, a missing value leaves the label's previous text in place.
 * The class keeps no state, and one shared instance is served lazily.
 */
package kd.hr.hlcm.formplugin.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.utils.ContractPageLoadUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.PeriodUnitEnum;
import kd.hr.hlcm.common.enums.ProbationUnitEnum;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * @Description: 合同信息卡片信息加载类
 */
public class CardInfoHelper {

    /**
     * Holder idiom: the JVM initializes Holder only when getInstance first touches it, so the
     * single instance is created lazily and exactly once without explicit locking.
     */
    private static class Holder {
        private static final CardInfoHelper INSTANCE = new CardInfoHelper();
    }

    /**
     * Every call returns the same instance; since the class has no fields, all forms can share it.
     */
    public static CardInfoHelper getInstance() {
        return CardInfoHelper.Holder.INSTANCE;
    }

    /**
     * @描述 ：设置新签界面合同信息
     * @参数  model:页面模型数据  formView 表单视图
     */
    public void setNewConInfo(IDataModel model, IFormView formView) {
        // The new-signing card reads only the current bill; no old contract is consulted here, and
        // every label key has the r2 prefix.
        DynamicObject dy = model.getDataEntity();

        // Passed straight to setLabel; a null or empty number leaves the label text unchanged
        // rather than clearing it.
        String contractnumber = dy.getString("contractnumber");//[新-合同信息]合同编号
        setLabel(formView, "r2contractnumber", contractnumber);
        DynamicObject contracttype = dy.getDynamicObject("contracttype");
        // Reference fields can be unset, so the null check prevents a NullPointerException on
        // getString("name").
        if (contracttype != null) {
            String contracttypeName = contracttype.getString("name");//[新-合同信息]合同类型
            setLabel(formView, "r2contracttype", contracttypeName);
        }
        DynamicObject periodtype = dy.getDynamicObject("periodtype");
        if (periodtype != null) {
            String periodtypeName = periodtype.getString("name");//[新-合同信息]期限类型
            setLabel(formView, "r2periodtype", periodtypeName);
        }


        // Each date is shown as a four-digit year, two-digit month and two-digit day, and is
        // skipped when null.
        Date startdate = dy.getDate("startdate");//[新-合同信息]开始日期
        if (startdate != null) {
            setLabel(formView, "r2startdate", HRDateTimeUtils.format(startdate, "yyyy-MM-dd"));
        }

        Date enddate = dy.getDate("enddate");//[新-合同信息]结束日期
        if (enddate != null) {
            setLabel(formView, "r2enddate", HRDateTimeUtils.format(enddate, "yyyy-MM-dd"));
        }

        // The period and its unit key are read together; the unit key is mapped to display text by
        // PeriodUnitEnum and appended after the number.
        BigDecimal period = dy.getBigDecimal("period");//[新-合同信息]合同周期
        String periodunit = dy.getString("periodunit");//周期单位
        // compareTo is used instead of equals so that zero at any scale (0, 0.0, 0.00) counts as
        // no period and leaves the label untouched.
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            // HALF_UP at scale 1: 2.35 becomes "2.4", 3 becomes "3.0", and 2.34 becomes "2.3".
            String result = period.setScale(1, RoundingMode.HALF_UP).toString();//保留小数后1位
            setLabel(formView, "r2period", result.concat(PeriodUnitEnum.getValueByKey(periodunit)));
        }

        Date probationstartdate = dy.getDate("probationstartdate");//[新-合同信息]试用开始时间
        if (probationstartdate != null) {
            setLabel(formView, "r2probationstartdate",
                    HRDateTimeUtils.format(probationstartdate, "yyyy-MM-dd"));
        }

        Date probationenddate = dy.getDate("probationenddate");//[新-合同信息]试用结束时间
        if (probationenddate != null) {
            setLabel(formView, "r2probationenddate",
                    HRDateTimeUtils.format(probationenddate, "yyyy-MM-dd"));
        }

        BigDecimal probationperiod = dy.getBigDecimal("probationperiod");// [新-合同信息]试用期
        String probationunit = dy.getString("probationunit");//试用期单位
        // The probation period is rounded to a whole number with HALF_UP before the unit text is
        // appended, so 2.5 shows "3" and 2.4 shows "2". A value such as 0.4 passes the non-zero
        // check but still displays as "0".
        if (probationperiod != null && probationperiod.compareTo(BigDecimal.ZERO) != 0) {
            setLabel(formView, "r2probationperiod",
                    probationperiod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationunit));
        }
        Date signeddate = dy.getDate("signeddate");// [新-合同信息]应签或补签日期
        if (signeddate != null) {
            setLabel(formView, "r2signeddate",
                    HRDateTimeUtils.format(signeddate, "yyyy-MM-dd"));
        }
        Date actualsigndate = dy.getDate("actualsigndate");//[新-合同信息]实际签署生效日期
        if (actualsigndate != null) {
            setLabel(formView, "r2actualsigndate2",
                    HRDateTimeUtils.format(actualsigndate, "yyyy-MM-dd"));
        }
    }

    /**
     * @描述 ：设置续签界面合同信息
     * @参数  model:页面模型数据  formView 表单视图
     */
    public void setRenewConInfo(IDataModel model, IFormView formView) {
        // Renewal page: labels keyed l2…1 receive the old contract's values, and labels keyed r2…1
        // receive this bill's new-contract values.
        DynamicObject dy = model.getDataEntity();//获取单据上的数据

        DynamicObject oldcontract = dy.getDynamicObject("oldcontract"); // oldcontract:[旧-合同信息]
        // Without a linked old contract, the whole old-contract column is skipped, and those
        // labels keep whatever text they already had.
        if (oldcontract != null) {

            // The old contract stores its number in "number", while the bill itself uses
            // "contractnumber".
            String contractnumber = oldcontract.getString("number");// [旧-合同信息]合同编号
            setLabel(formView, "l2contractnumber1", contractnumber);
            DynamicObject contracttype = oldcontract.getDynamicObject("contracttype");
            if (contracttype != null) {
                String contracttypeName = contracttype.getString("name");//[旧-合同信息]合同类型
                setLabel(formView, "l2contracttype1", contracttypeName);
            }
            DynamicObject periodtype = oldcontract.getDynamicObject("periodtype");
            if (periodtype != null) {
                String periodtypeName = periodtype.getString("name");//[旧-合同信息]期限类型
                setLabel(formView, "l2periodtype1", periodtypeName);
            }

            Date startdate = oldcontract.getDate("startdate");//[旧-合同信息]开始日期
            if (startdate != null) {
                setLabel(formView, "l2startdate1", HRDateTimeUtils.format(startdate, "yyyy-MM-dd"));
            }

            Date enddate = oldcontract.getDate("enddate");//[旧-合同信息]结束日期
            if (enddate != null) {
                setLabel(formView, "l2enddate1", HRDateTimeUtils.format(enddate, "yyyy-MM-dd"));
            }

            // Same rounding rule as the new contract: one decimal with HALF_UP, and a zero or null
            // period is not shown.
            BigDecimal period = oldcontract.getBigDecimal("period");//[旧-合同信息]合同周期
            String periodunit = oldcontract.getString("periodunit");//周期单位
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                String result = period.setScale(1, RoundingMode.HALF_UP).toString();//保留小数后1位
                setLabel(formView, "l2period1", result.concat(PeriodUnitEnum.getValueByKey(periodunit)));
            }

            Date probationstartdate = oldcontract.getDate("probationstartdate");//[旧-合同信息]试用开始时间
            if (probationstartdate != null) {
                setLabel(formView, "l2probationstartdate1",
                        HRDateTimeUtils.format(probationstartdate, "yyyy-MM-dd"));
            }


            Date probationenddate = oldcontract.getDate("probationenddate");//[旧-合同信息]试用结束时间
            if (probationenddate != null) {
                setLabel(formView, "l2probationenddate1",
                        HRDateTimeUtils.format(probationenddate, "yyyy-MM-dd"));
            }

            // Whole-number HALF_UP rounding, as for the new contract, followed by the
            // ProbationUnitEnum text for the unit key.
            BigDecimal probationperiod = oldcontract.getBigDecimal("probationperiod");//[旧-合同信息]试用期
            String probationunit = oldcontract.getString("probationunit");//试用期单位
            if (probationperiod != null && probationperiod.compareTo(BigDecimal.ZERO) != 0) {
                setLabel(formView, "l2probationperiod1",
                        probationperiod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationunit));
            }

            Date signeddate = oldcontract.getDate("signeddate"); // [旧-合同信息]应签日期
            if (signeddate != null) {
                setLabel(formView, "l2signeddate1",
                        HRDateTimeUtils.format(signeddate, "yyyy-MM-dd"));
            }
        }

        // [新-合同信息]合同编号
        setLabel(formView, "r2contractnumber1", dy.getString("contractnumber"));
        // [新-合同信息]合同类别
        DynamicObject newContracttype = dy.getDynamicObject("contracttype");
        // The new-contract side runs whether or not an old contract was found, so the right-hand
        // column always gets this bill's values.
        if (newContracttype != null) {
            setLabel(formView, "r2contracttype1", newContracttype.getString("name"));
        }
        DynamicObject periodtype = dy.getDynamicObject("periodtype");
        if (periodtype != null) {
            String periodtypeName = periodtype.getString("name");//[新-合同信息]期限类型
            setLabel(formView, "r2periodtype1", periodtypeName);
        }

        // [新-合同信息]开始日期
        Date newStartdate = dy.getDate("startdate");
        if (newStartdate != null) {
            setLabel(formView, "r2startdate1", HRDateTimeUtils.format(newStartdate, "yyyy-MM-dd"));
        }
        // [新-合同信息]结束日期
        Date newEnddate = dy.getDate("enddate");
        if (newEnddate != null) {
            setLabel(formView, "r2enddate1", HRDateTimeUtils.format(newEnddate, "yyyy-MM-dd"));
        }

        // For example, a period of 1.25 with its unit key gives "1.3" plus the PeriodUnitEnum
        // text.
        BigDecimal newPeriod = dy.getBigDecimal("period");//[新-合同信息]合同周期
        String newPeriodunit = dy.getString("periodunit");//周期单位
        if (newPeriod != null && newPeriod.compareTo(BigDecimal.ZERO) != 0) {
            // 保留小数后1位
            String result = newPeriod.setScale(1, RoundingMode.HALF_UP).toString();
            setLabel(formView, "r2period1", result.concat(PeriodUnitEnum.getValueByKey(newPeriodunit)));
        }

        Date newSigneddate = dy.getDate("signeddate");// [新-合同信息]应签日期
        if (newSigneddate != null) {
            setLabel(formView, "r2probationenddate1",
                    HRDateTimeUtils.format(newSigneddate, "yyyy-MM-dd"));
        }
        Date actualsigndate = dy.getDate("actualsigndate");//[新-合同信息]实际签署生效日期
        if (actualsigndate != null) {
            setLabel(formView, "r2actualsigndate",
                    HRDateTimeUtils.format(actualsigndate, "yyyy-MM-dd"));
        }

        // String.valueOf on an int always yields non-empty text, so this label is always written,
        // including "0".
        int renewcount = dy.getInt("renewcount");//续签次数
        setLabel(formView, "r2renewcount", String.valueOf(renewcount));
    }

    /**
     * @描述 ：设置变更界面合同信息
     * @参数 param model:页面模型数据  formView 表单数据
     */
    public void setChangeConInfo(IDataModel model, IFormView formView) {
        // Change page: it mirrors the renewal page with label keys ending in 2 and has no renewal
        // count.
        DynamicObject dy = model.getDataEntity();//获取单据上的数据
        // oldcontract:[旧-合同信息]
        DynamicObject oldcontract = dy.getDynamicObject("oldcontract");
        // As on the renewal page, a missing old contract leaves every l2…2 label unchanged.
        if (oldcontract != null) {
            // [旧-合同信息]合同编号
            String contractnumber = oldcontract.getString("number");
            setLabel(formView, "l2contractnumber2", contractnumber);
            DynamicObject contracttype = oldcontract.getDynamicObject("contracttype");
            if (contracttype != null) {
                // [旧-合同信息]合同类型
                String contracttypeName = contracttype.getString("name");
                setLabel(formView, "l2contracttype2", contracttypeName);
            }
            DynamicObject periodtype = oldcontract.getDynamicObject("periodtype");
            if (periodtype != null) {
                String periodtypeName = periodtype.getString("name");//[旧-合同信息]期限类型
                setLabel(formView, "l2periodtype2", periodtypeName);
            }

            Date startdate = oldcontract.getDate("startdate");//[旧-合同信息]开始日期
            if (startdate != null) {
                setLabel(formView, "l2startdate2", HRDateTimeUtils.format(startdate, "yyyy-MM-dd"));
            }


            Date enddate = oldcontract.getDate("enddate");//[旧-合同信息]结束日期
            if (enddate != null) {
                setLabel(formView, "l2enddate2", HRDateTimeUtils.format(enddate, "yyyy-MM-dd"));
            }

            // A zero old period is treated as absent through compareTo, so a stored 0.0 is not
            // shown as "0.0".
            BigDecimal period = oldcontract.getBigDecimal("period");//[旧-合同信息]合同周期
            String periodunit = oldcontract.getString("periodunit");//周期单位
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                String result = period.setScale(1, RoundingMode.HALF_UP).toString();//保留小数后1位
                setLabel(formView, "l2period2", result.concat(PeriodUnitEnum.getValueByKey(periodunit)));
            }

            Date probationstartdate = oldcontract.getDate("probationstartdate");//[旧-合同信息]试用开始时间
            if (probationstartdate != null) {
                setLabel(formView, "l2probationstartdate2",
                        HRDateTimeUtils.format(probationstartdate, "yyyy-MM-dd"));
            }

            Date probationenddate = oldcontract.getDate("probationenddate");//[旧-合同信息]试用结束时间
            if (probationenddate != null) {
                setLabel(formView, "l2probationenddate2",
                        HRDateTimeUtils.format(probationenddate, "yyyy-MM-dd"));
            }


            BigDecimal probationperiod = oldcontract.getBigDecimal("probationperiod");//[旧-合同信息]试用期
            String probationunit = oldcontract.getString("probationunit");//试用期单位
            // Rounded to a whole number with HALF_UP, so 1.5 shows "2" followed by the unit text.
            if (probationperiod != null && probationperiod.compareTo(BigDecimal.ZERO) != 0) {
                setLabel(formView, "l2probationperiod2",
                        probationperiod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationunit));
            }
            Date signeddate = oldcontract.getDate("signeddate"); //[旧-合同信息]首次签订日期
            if (signeddate != null) {
                setLabel(formView, "l2signeddate2",
                        HRDateTimeUtils.format(signeddate, "yyyy-MM-dd"));
            }
        }

        // [新-合同信息]合同编号
        setLabel(formView, "r2contractnumber2", dy.getString("contractnumber"));
        // [新-合同信息]合同类别
        DynamicObject newContracttype = dy.getDynamicObject("contracttype");
        if (newContracttype != null) {
            setLabel(formView, "r2contracttype2", newContracttype.getString("name"));
        }
        DynamicObject periodtype = dy.getDynamicObject("periodtype");
        if (periodtype != null) {
            String periodtypeName = periodtype.getString("name");//[新-合同信息]期限类型
            setLabel(formView, "r2periodtype2", periodtypeName);
        }

        // [新-合同信息]开始日期
        Date newStartdate = dy.getDate("startdate");
        if (newStartdate != null) {
            setLabel(formView, "r2startdate2", HRDateTimeUtils.format(newStartdate, "yyyy-MM-dd"));
        }
        // [新-合同信息]结束日期
        Date newEnddate = dy.getDate("enddate");
        if (newEnddate != null) {
            setLabel(formView, "r2enddate2", HRDateTimeUtils.format(newEnddate, "yyyy-MM-dd"));
        }

        // Same one-decimal HALF_UP formatting as the other period labels on this page.
        BigDecimal newPeriod = dy.getBigDecimal("period");//[新-合同信息]合同周期
        String newPeriodunit = dy.getString("periodunit");//周期单位
        if (newPeriod != null && newPeriod.compareTo(BigDecimal.ZERO) != 0) {
            // 保留小数后1位
            String result = newPeriod.setScale(1, RoundingMode.HALF_UP).toString();
            setLabel(formView, "r2period2", result.concat(PeriodUnitEnum.getValueByKey(newPeriodunit)));
        }

        Date newSigneddate = dy.getDate("signeddate");// [新-合同信息]首次签订日期
        if (newSigneddate != null) {
            setLabel(formView, "r2probationstartdate2",
                    HRDateTimeUtils.format(newSigneddate, "yyyy-MM-dd"));
        }

        // The actual signing effective date is shown only when it is set on the bill.
        Date actualsigndate = dy.getDate("actualsigndate");//[新-合同信息]实际签署生效日期
        if (actualsigndate != null) {
            setLabel(formView, "r2actualsigndate1",
                    HRDateTimeUtils.format(actualsigndate, "yyyy-MM-dd"));
        }
    }

    /**
     * @Description:设置左侧合同主体信息TAB下面信息
     * @param dy          ：单据实体数据
     * @param formView    ：单据视图
     * @return: void
     */
    public void setMainConInfo(DynamicObject dy, IFormView formView) {

        // Unlike the other setters, this method receives the bill entity directly rather than
        // through a model.
        DynamicObject actualsigncompanyhis = dy.getDynamicObject("actualsigncompanyhis");// 实际签约公司
        DynamicObject suggestsigncompanyhis = dy.getDynamicObject("suggestsigncomphis");// 建议签约公司
        // The suggested company uses the shared LabelOperateUtils helper and an HRObjectUtils
        // emptiness check, while the remaining labels go through the local setLabel.
        if (!HRObjectUtils.isEmpty(suggestsigncompanyhis)) {
            LabelOperateUtils.setLabel(formView, "l1suggestsigncompany", suggestsigncompanyhis.getString("name"));
        }
        // All company details below come from the actual signing company; without it, none of
        // these six labels is written.
        if (actualsigncompanyhis != null) {
            String name = actualsigncompanyhis.getString("name");
            setLabel(formView, "l1actualsigncompany", name);

            // The dotted path "reorg.name" reads the name of the organization referenced by the
            // company record.
            setLabel(formView, "l1corporateorg", actualsigncompanyhis.getString("reorg.name"));
            setLabel(formView, "l1organizationcode", actualsigncompanyhis.getString("unifiedcode"));

            setLabel(formView, "l1legalperson", actualsigncompanyhis.getString("representative"));
            setLabel(formView, "l1address", actualsigncompanyhis.getString("address"));
            setLabel(formView, "l1empphone", actualsigncompanyhis.getString("contactnumber"));
            setLabel(formView, "l1postalcode", actualsigncompanyhis.getString("postalcode"));
        }

        // 证件信息
        setLabel(formView, "r1name", dy.getString("empname"));
        // Besides the r1 label, the same employee value is written into the model field r2name.
        // This changes form data, not just display text, and it runs even when the label write is
        // skipped.
        formView.getModel().setValue("r2name", ContractPageLoadUtils.getStringValue(dy, "empname"));
        // The card type is a reference, so its name is shown only when it is set.
        DynamicObject cardtype = dy.getDynamicObject("cardtype");
        if (cardtype != null) {
            setLabel(formView, "r1cardtype", cardtype.getString("name"));
        }
        setLabel(formView, "r1cardnum", dy.getString("cardnumber"));
        // Each r1 label and r2 model-field pair below follows the same pattern as the name pair
        // above.
        formView.getModel().setValue("r2cardnum", ContractPageLoadUtils.getStringValue(dy, "cardnumber"));
        setLabel(formView, "r1householdregister", dy.getString("householdregister"));
        formView.getModel().setValue("r2householdregister", ContractPageLoadUtils.getStringValue(dy, "householdregister"));
        setLabel(formView, "r1residentialaddress", dy.getString("residentialaddress"));
        formView.getModel().setValue("r2residentialaddress", ContractPageLoadUtils.getStringValue(dy, "residentialaddress"));
        setLabel(formView, "r1empphone", dy.getString("empphone"));
        formView.getModel().setValue("r2empphone", ContractPageLoadUtils.getStringValue(dy, "empphone"));

        // [新-合同信息]合同录入原因
        setLabel(formView, "r1signreason", dy.getString("signreason"));
        // 员工基本信息
        setLabel(formView, "r1baselocation", dy.getString("baselocation"));
        // The nation is read as a plain string from the bill, without following any reference.
        setLabel(formView, "r1nation", dy.getString("nation"));
    }

    /**
     * 描述：设置Label控件值
     */
    private void setLabel(IFormView formView, String labelKey, String labelShowVal) {
        // A key that does not exist on this form yields an empty control and is skipped. Null or
        // empty text is also skipped, so this method never clears a label.
        Label ctrl = formView.getControl(labelKey);
        if (!HRObjectUtils.isEmpty(ctrl) && HRStringUtils.isNotEmpty(labelShowVal)) {
            ctrl.setText(labelShowVal);
        }
    }


    /**
     * @param model        页面模型数据
     * @param formView     页面视图
     * @param billTypeCode 单据类型编码
     * @Description:续签、变更界面新、旧合同信息展示
     */
    public void setHandleBillRenewOrChangePanelInfo(IDataModel model, IFormView formView, String billTypeCode) {
        // Combined panel shared by the renewal and change bills: old*value labels show the linked
        // old contract, new*value labels show this bill, and billTypeCode controls only whether
        // the renewal count is shown.
        DynamicObject dy = model.getDataEntity();//获取单据上的数据


        DynamicObject oldcontract = dy.getDynamicObject("oldcontract"); // oldcontract:[旧-合同信息]
        if (oldcontract != null) {

            setLabel(formView, "oldcontractnumbervalue", oldcontract.getString("number"));// [旧-合同信息]合同编号

            // This panel also shows the signing company: the old contract's actualsigncompany
            // here, and the bill's actualsigncompanyhis for the new side.
            DynamicObject actualsigncompany = oldcontract.getDynamicObject("actualsigncompany");
            if (actualsigncompany != null) {
                String actualsigncompanyName = actualsigncompany.getString("name");
                setLabel(formView, "oldactualsigncompanyvalue", actualsigncompanyName);
            }

            DynamicObject contracttype = oldcontract.getDynamicObject("contracttype");
            if (contracttype != null) {
                String contracttypeName = contracttype.getString("name");//[旧-合同信息]合同类型
                setLabel(formView, "oldcontracttypevalue", contracttypeName);
            }

            DynamicObject periodtype = oldcontract.getDynamicObject("periodtype");
            if (periodtype != null) {
                String periodtypeName = periodtype.getString("name");//[旧-合同信息]期限类型
                setLabel(formView, "oldperiodtypevalue", periodtypeName);
            }

            Date startdate = oldcontract.getDate("startdate");//[旧-合同信息]开始日期
            if (startdate != null) {
                setLabel(formView, "oldstartdatevalue", HRDateTimeUtils.format(startdate, "yyyy-MM-dd"));
            }

            // For example, an old period of 0.96 shows "1.0" plus its unit text, while 0 shows
            // nothing.
            BigDecimal period = oldcontract.getBigDecimal("period");//[旧-合同信息]合同周期
            String periodunit = oldcontract.getString("periodunit");//周期单位
            if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
                String result = period.setScale(1, RoundingMode.HALF_UP).toString();//保留小数后1位
                setLabel(formView, "oldperiodvalue", result.concat(PeriodUnitEnum.getValueByKey(periodunit)));
            }


            Date enddate = oldcontract.getDate("enddate");//[旧-合同信息]结束日期
            if (enddate != null) {
                setLabel(formView, "oldplanenddatevalue", HRDateTimeUtils.format(enddate, "yyyy-MM-dd"));
            }

            Date probationstartdate = oldcontract.getDate("probationstartdate");//[旧-合同信息]试用开始时间
            if (probationstartdate != null) {
                setLabel(formView, "oldprobationstartdateval", HRDateTimeUtils.format(probationstartdate, "yyyy-MM-dd"));
            }

            Date probationenddate = oldcontract.getDate("probationenddate");//[旧-合同信息]试用结束时间
            if (probationenddate != null) {
                setLabel(formView, "oldprobationenddatevalue", HRDateTimeUtils.format(probationenddate, "yyyy-MM-dd"));
            }

            BigDecimal probationperiod = oldcontract.getBigDecimal("probationperiod");//[旧-合同信息]试用期
            String probationunit = oldcontract.getString("probationunit");//试用期单位
            // HALF_UP to zero decimals: 2.5 shows "3" with the ProbationUnitEnum text appended.
            if (probationperiod != null && probationperiod.compareTo(BigDecimal.ZERO) != 0) {
                setLabel(formView, "oldprobationperiodvalue", probationperiod.setScale(0, RoundingMode.HALF_UP) + ProbationUnitEnum.getValueByKey(probationunit));
            }

            Date signeddate = oldcontract.getDate("signeddate"); // [旧-合同信息]应签日期
            if (signeddate != null) {
                setLabel(formView, "oldsigneddatevalue", HRDateTimeUtils.format(signeddate, "yyyy-MM-dd"));
            }
        }

        // [新-合同信息]合同编号
        setLabel(formView, "newcontractnumbervalue", dy.getString("contractnumber"));

        // On the new side, the company name comes from actualsigncompanyhis rather than
        // actualsigncompany.
        DynamicObject actualsigncompanyhis = dy.getDynamicObject("actualsigncompanyhis");// 实际签约公司
        if (actualsigncompanyhis != null) {
            String actualsigncompanyHisName = actualsigncompanyhis.getString("name");
            setLabel(formView, "newactualsigncompanyvalue", actualsigncompanyHisName);
        }

        // [新-合同信息]合同类别
        DynamicObject newContracttype = dy.getDynamicObject("contracttype");
        if (newContracttype != null) {
            setLabel(formView, "newcontracttypevalue", newContracttype.getString("name"));
        }

        DynamicObject periodtype = dy.getDynamicObject("periodtype");
        if (periodtype != null) {
            String periodtypeName = periodtype.getString("name");//[新-合同信息]期限类型
            setLabel(formView, "newperiodtypevalue", periodtypeName);
        }

        // [新-合同信息]开始日期
        Date startdate = dy.getDate("startdate");
        if (startdate != null) {
            setLabel(formView, "newstartdatevalue", HRDateTimeUtils.format(startdate, "yyyy-MM-dd"));
        }

        // Null and zero are both skipped; any other value is shown to one decimal place with its
        // unit text.
        BigDecimal period = dy.getBigDecimal("period");//[新-合同信息]合同周期
        String periodunit = dy.getString("periodunit");//周期单位
        if (period != null && period.compareTo(BigDecimal.ZERO) != 0) {
            // 保留小数后1位
            String result = period.setScale(1, RoundingMode.HALF_UP).toString();
            setLabel(formView, "newperiodvalue", result.concat(PeriodUnitEnum.getValueByKey(periodunit)));
        }

        // [新-合同信息]结束日期
        Date enddate = dy.getDate("enddate");
        if (enddate != null) {
            setLabel(formView, "newenddatevalue", HRDateTimeUtils.format(enddate, "yyyy-MM-dd"));
        }

        // The signed date is the last date on the new side; the new contract's probation dates are
        // not shown on this panel.
        Date signeddate = dy.getDate("signeddate");// [新-合同信息]应签日期
        if (signeddate != null) {
            setLabel(formView, "newsigneddatevalue", HRDateTimeUtils.format(signeddate, "yyyy-MM-dd"));
        }

        //如果是续签，则展示续签次数
        if (HRStringUtils.equals(BusinessTypeEnum.RENEW.getCombKey(), billTypeCode)) {
            int renewcount = dy.getInt("renewcount");//续签次数
            setLabel(formView, "newrenewcountvalue", String.valueOf(renewcount));
        }
        // [新-合同信息]合同录入原因
        setLabel(formView, "newsignreasonvalue", dy.getString("signreason"));
    }
}
