/*
 * Fills the labels and model fields of two forms from person and contract data.
 * setMainContractInfo reads the signing-company history objects and person fields from a data
 * entity, writes them into "l1"/"r1" labels, and writes "r2" model fields through getStringValue,
 * which substitutes "-" for empty text. loadPersonInfoCard reads a personnel-file ID and optional
 * override strings from the form's show parameters, fetches a card map through IHSPMFileService,
 * and passes each entry to LabelOperateUtils. setFieldValue and setSuperiorInfoValues handle the
 * model fields and the superior panels. getInstance hands out one shared instance, which holds no
 * mutable state.
 */
package kd.hr.hlcm.business.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.common.enums.PositionTypeEnum;
import kd.hr.hlcm.common.utils.LabelOperateUtils;

/**
 * @ Description： 对用户脱敏信息填充
 */
public class ContractPageLoadUtils {
	/**
	 * 打印类
	 *
	 */
	private static final Log LOGGER = LogFactory.getLog(ContractPageLoadUtils.class);
	/**
	 * 单例实现
	 */
	private static final ContractPageLoadUtils LOAD_PAGE_BASE_UTILS = new ContractPageLoadUtils();
	/**
	 * 定义常量：cache Key，人员档案ID
	 */
	public static final String CACHE_KEY_ERMANFILEID = "erManFileID";

	/**
	 * 获取单例对象，该类是一个工具类，避免了多次重复new 实例
	 */
	public static ContractPageLoadUtils getInstance() {
		// The instance is created once when the class initializes, so every caller gets the same
		// object without any locking.
		return LOAD_PAGE_BASE_UTILS;
	}

	/**
	 * 加载主页面合同详情脱敏字段
	 *
	 * @param view 表单实例
	 */
	public void loadPage(IFormView view) {


		// Uses the view's own model entity, so the labels reflect whatever record the form
		// currently has loaded.
		setMainContractInfo(view.getModel().getDataEntity(), view);
	}


	/**
	 * 合同详情页面脱敏字段填充
	 *
	 * @param dataEntity 数据实体
	 * @param view       视图实例
	 */
	public void setMainContractInfo(DynamicObject dataEntity, IFormView view) {

		// 赋值公司实际签约公司
		DynamicObject actualsigncompanyhis = dataEntity.getDynamicObject("actualsigncompanyhis");
		DynamicObject suggestsigncompanyhis = dataEntity.getDynamicObject("suggestsigncompanyhis");
		// A missing suggested company only logs a warning, and l1suggestsigncompany keeps whatever
		// text it already had.
		if (HRObjectUtils.isEmpty(suggestsigncompanyhis)) {
			LOGGER.warn("suggestSignCompanyHis is null!");
		} else {
			LabelOperateUtils.setLabel(view, "l1suggestsigncompany", suggestsigncompanyhis.getString("name"));
		}
		// The six company detail labels are written only when the actual signing company exists;
		// otherwise they keep their previous text.
		if (!HRObjectUtils.isEmpty(actualsigncompanyhis)) {
			LabelOperateUtils.setLabel(view, "l1actualsigncompany", actualsigncompanyhis.getString("name"));
			// 赋值公司法人组织
			DynamicObject corporateorg = actualsigncompanyhis.getDynamicObject("reorg");
			// An empty reorg gives an empty label instead of dereferencing null.
			LabelOperateUtils.setLabel(view, "l1corporateorg",
					HRObjectUtils.isEmpty(corporateorg) ? "" : corporateorg.getString("name"));
			// 赋值统一社会信用代码
			LabelOperateUtils.setLabel(view, "l1organizationcode", actualsigncompanyhis.getString("unifiedcode"));
			// 赋值法定代表人
			LabelOperateUtils.setLabel(view, "l1legalperson", actualsigncompanyhis.getString("representative"));
			// 赋值注册地址
			LabelOperateUtils.setLabel(view, "l1address", actualsigncompanyhis.getString("address"));
			// 赋值联系电话
			LabelOperateUtils.setLabel(view, "l1empphone", actualsigncompanyhis.getString("contactnumber"));
			// 赋值邮政编码
			LabelOperateUtils.setLabel(view, "l1postalcode", actualsigncompanyhis.getString("postalcode"));
		} else {
			LOGGER.warn("actualSignCompanyHis is null!");
		}

		LabelOperateUtils.setLabel(view, "r1name", dataEntity.getString("name"));
		// The label gets the raw value, but the model field goes through getStringValue; for
		// example, an empty name leaves r1name with the entity's raw value while r2name becomes
		// "-".
		view.getModel().setValue("r2name", getStringValue(dataEntity, "name"));
		// 赋值证件类型
		LabelOperateUtils.setLabel(view, "r1cardtype", dataEntity.getString("cardtype.name"));

		// 赋值证件号码
		LabelOperateUtils.setLabel(view, "r1cardnum", dataEntity.getString("cardnumber"));
		view.getModel().setValue("r2cardnum", getStringValue(dataEntity, "cardnumber"));


		// 赋值户籍
		LabelOperateUtils.setLabel(view, "r1householdregister", dataEntity.getString("householdregister"));
		view.getModel().setValue("r2householdregister", getStringValue(dataEntity, "householdregister"));
		// 赋值居住地址
		LabelOperateUtils.setLabel(view, "r1residentialaddress", dataEntity.getString("residentialaddress"));
		view.getModel().setValue("r2residentialaddress", getStringValue(dataEntity, "residentialaddress"));

		// 赋值电话
		LabelOperateUtils.setLabel(view, "r1empphone", dataEntity.getString("empphone"));
		view.getModel().setValue("r2empphone", getStringValue(dataEntity, "empphone"));


		// 赋值签约事由
		LabelOperateUtils.setLabel(view, "r1signreason", dataEntity.getString("signreason"));

		

	}

	/**
	 * Returns the field's string, or "-" when HRStringUtils.isEmpty reports it empty; for example,
	 * a cardnumber of "" yields "-".
	 */
	public static String getStringValue(DynamicObject dataEntity, String fieldCode) {
		String value = dataEntity.getString(fieldCode);

		if (HRStringUtils.isEmpty(value)) {
			return "-";
		}
		return value;
	}

	/**
	 * 加载查看员工档案个人信息卡界面脱敏字段
	 *
	 * @param view 表单实例
	 */
	public void loadPersonInfoCard(IFormView view) {

		Object erManFileIDObj = view.getFormShowParameter().getCustomParam(CACHE_KEY_ERMANFILEID);
		// The erManFileID custom parameter must be present and its text must parse as a long,
		// because it is converted here before any check.
		Long erManFileID = Long.parseLong(erManFileIDObj.toString());
		// The name, postype and company parameters override the card values below when non-empty;
		// an empty parameter falls back to the value from the card map.
		String nameSliceField = view.getFormShowParameter().getCustomParam("name");//用户当前操作记录的姓名
		String positionSliceField = view.getFormShowParameter().getCustomParam("position");//用户当前操作记录的任职岗位
		String posTypeSliceField = view.getFormShowParameter().getCustomParam("postype");//用户当前操作记录的岗位类别
		String companySliceField = view.getFormShowParameter().getCustomParam("company");//用户当前操作记录的任职公司
		LOGGER.info("PersonInfoCardFormPlugins_loadPersonInfoCard,erManFileID:{},nameSliceField:{},positionSliceField:{},posTypeSliceField:{},companySliceField:{}", erManFileID, nameSliceField, positionSliceField, posTypeSliceField, companySliceField);

		// An ID of 0 leaves the form unfilled rather than querying the file service.
		if (HRObjectUtils.isEmpty(erManFileID) || erManFileID == 0) {
			return;
		}
		// 获取个人信息卡中的必要字段
		Map<String, Object> personInfoCard = IHSPMFileService.getInstance().getCardFieldByErManFileId(erManFileID);
		// A null or empty card map means no such personnel file, so loading stops with a
		// KDBizException that quotes the raw parameter.
		if (CollectionUtils.isEmpty(personInfoCard)) {
			throw new KDBizException(String.format(Locale.ROOT, "The personnel file with ID#%s does not exist!", erManFileIDObj));
		}

		// Card values are cast to String, so a non-String value in the map would throw
		// ClassCastException.
		String name = (String) personInfoCard.get("name");

		setFieldValue(view, "r2name", name);
		// r2name always receives the card name, while the visible label prefers the caller's name
		// parameter when one is given.
		LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(nameSliceField) ? name : nameSliceField, "name", new String[0]);

		// 赋值一寸照片
		String headSculpture = (String) personInfoCard.get("headsculpture");
		Image imgHeadSculpture = view.getControl("avatar");
		String imageFullUrl = HRImageUrlUtil.getImageFullUrl(headSculpture);
		if (!HRStringUtils.isEmpty(imageFullUrl)) {
			// The avatar is replaced only when a full URL resolves, so an empty headsculpture
			// keeps the control's existing image.
			imgHeadSculpture.setUrl(imageFullUrl);
		}

		// 赋值直接上级

		List<JSONObject> jsonObjects = JSONArray.parseArray(JSONArray.toJSONString(personInfoCard.get("superiorinfo")), JSONObject.class);
		// The superiorinfo value is serialized to JSON text and parsed back, which yields a list
		// of JSONObject whatever type the map stored.
		setSuperiorInfoValues(view, jsonObjects);

		// 赋值工号
		String empNumber = (String) personInfoCard.get("number");
		setFieldValue(view, "r2employeeno", empNumber);
		LabelOperateUtils.setLabelOrHideOther(view, empNumber, "employeeno", new String[0]);

		// 赋值在职状态

		String posStatus = (String) personInfoCard.get("posstatus");

		LabelOperateUtils.setLabelOrHideOther(view, posStatus, "labposstatus", new String[0]);

		// 赋值劳动关系类型


		String laborrelType = (String) personInfoCard.get("laborreltype");

		LabelOperateUtils.setLabelOrHideOther(view, laborrelType, "laborreltype", new String[0]);

		// 赋值岗位类别
		String posType = (String) personInfoCard.get("postype");
		// The postype parameter, when non-empty, overrides the card's postype value.
		LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(posTypeSliceField) ? posType : posTypeSliceField, "labpostype", new String[0]);
		// 赋值部门
		LabelOperateUtils.setLabelOrHideOther(view, (String) personInfoCard.get("adminorg"), "department", new String[]{"departmentvector", "departmenttitle"});
		// 赋值任职公司
		LabelOperateUtils.setLabelOrHideOther(view, HRStringUtils.isEmpty(companySliceField) ? (String) personInfoCard.get("company") : companySliceField, "company", new String[]{"companyvector", "companytitle"});
		// 赋值劳动关系状态

		String laborrelstatus = (String) personInfoCard.get("laborrelstatus");

		LabelOperateUtils.setLabelOrHideOther(view, laborrelstatus, "laborrelstatus", new String[0]);
		// 赋值岗位名称

		String showPosition = (String) personInfoCard.get("apositiontypedesc");
		LabelOperateUtils.setLabelOrHideOther(view, showPosition, "position", new String[]{"positionvector"});
		// 设置任职岗位Tip

		String positionType = (String) personInfoCard.get("apositiontype");

		// The tip shows the description that PositionTypeEnum returns for the apositiontype code,
		// not the code itself.
		LabelOperateUtils.setVectorTip(view, "positionvector", PositionTypeEnum.getDesc(positionType));
		// 人员位置

		String location = (String) personInfoCard.get("location");
		LabelOperateUtils.setLabelOrHideOther(view, location, "baselocation", new String[]{"baselocationvector"});
		// The location is written both as a label and to r2baselocation; setFieldValue hides that
		// field when the value is empty.
		setFieldValue(view, "r2baselocation", location);
		// 国籍
		String nation = (String) personInfoCard.get("nationality");
		LabelOperateUtils.setLabelOrHideOther(view, nation, "nation", new String[]{"nationvector"});
		setFieldValue(view, "r2nation", nation);
		// 性别
		String sex = (String) personInfoCard.get("gender");
		LabelOperateUtils.setLabelOrHideOther(view, sex, "sex", new String[]{"sexvector"});
		setFieldValue(view, "r2sex", sex);
	}

	/**
	 * Does nothing when the form has no control with this key. Otherwise it shows the control only
	 * for non-empty values and writes the value unchanged, without the "-" substitution that
	 * getStringValue applies.
	 */
	private void setFieldValue(IFormView view, String fkey, String value) {
		Control control = view.getControl(fkey);
		if (Objects.isNull(control))
			return;
		view.setVisible(HRStringUtils.isNotEmpty(value), new String[]{fkey});
		view.getModel().setValue(fkey, value);
	}

	private void setSuperiorInfoValues(IFormView view, List<JSONObject> jsonObjects) {

		// 直接上级及相关属性重置
		view.setVisible(Boolean.FALSE, new String[]{"supervisorap0", "supervisorap1", "supervisorap2", "supervisorap3", "supervisorap4"});
		// A null or empty list hides labelap31 and leaves every panel hidden.
		if (HRObjectUtils.isEmpty(jsonObjects) || jsonObjects.size() <= 0) {
			view.setVisible(Boolean.FALSE, "labelap31");
		} else {
			// Superiors with an empty name are dropped before indexing, so panel numbers count
			// only named superiors; for example, [blank, A, B] puts A in panel 0 and B in panel 1.
			List<JSONObject> supers = jsonObjects.stream()
					.filter(superior -> !HRObjectUtils.isEmpty(superior.getString("name")))
					.collect(Collectors.toList());
			ArrayList<Object> showFlexs = Lists.newArrayListWithCapacity(supers.size());
			// 最多展示前三个直接上级
			for (int i = 0; i < supers.size(); i++) {
				// Only indexes 0 to 2 are used; with five named superiors, panels 3 and 4 stay
				// hidden.
				if (i <= 2) {
					showFlexs.add("supervisorap" + i);
					JSONObject superior = supers.get(i);
					LabelOperateUtils.setLabelOrHideOther(view, superior.getString("name"),
							"supervisor" + i, new String[0]);
					// 赋值直接上级一寸照片
					String superiorHeadSculpture = superior.getString("headsculpture");
					Image superiorImgHeadSculpture = view.getControl("avatar_supervisor" + i);
					String superiorImageFullUrl = HRImageUrlUtil
							.getImageFullUrl(superiorHeadSculpture);
					// The avatar is set only when the form has that image control and a URL
					// resolves.
					if (!HRObjectUtils.isEmpty(superiorImgHeadSculpture)
							&& HRStringUtils.isNotEmpty(superiorImageFullUrl)) {
						superiorImgHeadSculpture.setUrl(superiorImageFullUrl);
					}
				}
			}


			// When every name is blank, showFlexs is empty and no panel is shown again.
			view.setVisible(Boolean.TRUE, showFlexs.toArray(new String[showFlexs.size()]));
		}


	}




}
