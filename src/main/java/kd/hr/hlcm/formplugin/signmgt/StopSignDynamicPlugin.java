/*
 * Handles the confirm button of a dialog that stops one signing record. On confirm it locks on the
 * record id and runs up to three checks: the activity's process status, whether the stop reason is
 * enabled, and the stop permission (skipped when showway is "hstc"). It then, in one transaction,
 * marks the record and any pending activity as stopped, clears a cache entry, terminates the
 * activity and its tasks, notifies the employee, syncs the status outward and publishes a message.
 * On success it hands "success" to the parent, may refresh it and closes; on any exception it
 * rolls back and shows an error.
 */
package kd.hr.hlcm.formplugin.signmgt;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.BosUserRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.business.mq.MsgCollaborationProducer;
import kd.hr.hlcm.business.prewarn.SyncStartStatusService;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.common.enums.AuditStatusEnum;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.BusinessStatusEnum;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 终止签署弹窗
 */
public class StopSignDynamicPlugin extends HRDataBaseEdit {
	private static final String BTN_CONFIRM = "btn_confirm";
	private static final String STOPREASON_ID = "stopreason.id";
	private static final String REMARK = "remark";
	private static final Log LOGGER = LogFactory.getLog(StopSignDynamicPlugin.class);
	
	@Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration click() would never receive the confirm button's event.
        this.addClickListeners(BTN_CONFIRM);
    }
	
	@Override
    public void click(EventObject evt) {
		//1.参数定义
        super.click(evt);
        Object source = evt.getSource();
        IFormView view;
        IDataModel model;
        // Only Button sources are handled; any other event source is ignored.
        if (!(source instanceof Button)) {
            return;
        }
        Button button = (Button) source;
        String key = button.getKey();
        if (HRStringUtils.equals(BTN_CONFIRM, key)) {
        	model = this.getModel();
        	view = this.getView();
            Object customParam = view.getFormShowParameter().getCustomParam("id");
            String showWay = view.getFormShowParameter().getCustomParam("showway");
			// The "id" custom parameter is the signing record's primary key, used both for the
			// lock key and for every query below.
			Long pkValue = HRJSONUtils.getLongValOfCustomParam(customParam);
            String keyLock = "hlcm_stopsign/" + pkValue;
			// Two confirms on the same record run one after the other; the outer finally unlocks
			// even when a check returns early.
			DLock lock = DLock.create(keyLock);
			lock.lock();
			try {
				//2.前端校验
				if(stopStatusValidate()) {
					//2.1流程状态校验
					return;
				}else if(stopReasonValidate()) {
					//2.2终止理由校验
					return;
				}
				// When showway is "hstc" the permission check is skipped; the same value also
				// decides how the status text is built and whether the parent is refreshed.
				if(!HRStringUtils.equals("hstc", showWay)) {
					if(!this.stopSignProcession()){
						//2.3页签权限校验
						return;
					}
				}
				// 3.校验
				// 开启事务
				TXHandle txHandle = TX.required();
				// Everything up to the catch runs in the transaction from TX.required(), so a
				// failure in any later service call also undoes the record and activity updates.
				try {
					// Only the listed fields are loaded, and this partial object is what gets
					// written back at the update below.
					DynamicObject signDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_signmanagebase", 
							"employee,person,postype,empnumber,protocoltype,businesstype,empname,terminatereason,terminatereasondesc,"
							+ "terminatedate,terminateperson,businessstatus,auditstatus,billstatus,handlestatus,signstatus",pkValue);
					
					// The reason comes from the dialog's stopreason reference and the description
					// from its remark field; the stopping user is the current request user.
					signDy.set("terminatereason", model.getDataEntity().get(STOPREASON_ID));
					signDy.set("handlestatus", HandleStatusEnum.PROCESSEND.getCombKey());
					signDy.set("terminatedate", new Date());
					signDy.set("terminatereasondesc", model.getValue(REMARK));
					signDy.set("terminateperson", RequestContext.get().getCurrUserId());
					// Business, bill, audit, handle and sign statuses are all moved to their
					// stopped or deprecated values together with the termination fields.
					signDy.set("businessstatus", BusinessStatusEnum.STOP.getCombKey());
					//已作废
					signDy.set("billstatus", BillStatusEnum.STATUS_DEPRECATED.getCode());
					//审核状态：已作废
					signDy.set("auditstatus", AuditStatusEnum.STATUS_DEPRECATED.getCode());
					// 终止签署
					signDy.set("signstatus", SignStatusEnum.STOP_SIGNED.getCombKey());
					
					HLCMCommonRepository.updateDynamicObject("hlcm_signmanagebase",signDy);
					//1.2 首先将流程实例终止掉
					DynamicObject activity = CommonRepository.queryOne("hlcm_activity", "processstatus", new QFilter[] {
							new QFilter("signapply.id", "=", pkValue),
							new QFilter("processstatus", "=", ProcessStatusEnum.PENDING.getValue())});
					// Only an activity of this record that is still PENDING is looked up; if none
					// exists this step is skipped.
					if(!HRObjectUtils.isEmpty(activity)) {
						activity.set("processstatus", ProcessStatusEnum.TERMINATED.getValue());
						HLCMCommonRepository.updateDynamicObject("hlcm_activity",activity);
					} 
					//清除缓存
					DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("hlcm_signbill_tobase");
					// A new, otherwise empty hlcm_signbill_tobase object that carries only the
					// record id is passed to clearCache.
					dynamicObject.set("id", signDy.getPkValue());
					BaseDataServiceHelper.clearCache(dynamicObject);
					// 来源实体
					String entityId = view.getFormShowParameter().getCustomParam("entityId");
					LOGGER.info("StopSignDynamicPlugin.click.entityId={}", entityId);
					// These calls receive the record after its fields were set and saved above.
					ISignActivity.getInstance().terminateActivity(signDy);
					// 终止/删除任务
					ISignActivity.getInstance().terminateOrDeleteTask(signDy, entityId, showWay);
					//站内信提醒
					this.sendMessage(signDy);
					//劳动合同状态同步终止状态到预警模块
					SyncStartStatusService.getInstance().syncSignBillHandleStatusToPreWarn(signDy);
					//劳动合同状态同步到员工信息
					SyncStartStatusService.getInstance().syncHirePersonStartStatus(new DynamicObject[] {signDy});

					//推送消费
					MsgCollaborationProducer.getInstance().releaseMessage(signDy);
					// The parent gets "success" before the dialog closes.
					view.returnDataToParent("success");
					// The parent is fetched without plugins; it is refreshed only outside "hstc"
					// mode and only when it exists.
					IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
					if(!HRStringUtils.equals("hstc", showWay) && parentView!=null) {
						parentView.invokeOperation("refresh");
						view.sendFormAction(parentView);
					}
					view.close();
					
				} catch(Exception exp){
					LOGGER.error("stopsigndynamicplugin_stop_sign_error", exp);
					// Marking rollback undoes this transaction's writes; close() in the finally
					// ends the transaction on both paths.
					txHandle.markRollback();
					view.showErrorNotification(ResManager.loadKDString("终止失败,请稍后再试或者联系系统管理员。", "StopSignDynamicPlugin_1", "hr-hlcm-formplugin", new Object[]{}));
				}finally{
					txHandle.close();
				}
			}finally{
				lock.unlock();
			}	
        } 
	}
	
	/**
	 *检测当前所选择的【终止原因】是否未生效
	 *	
	 * @return
	 */
	private boolean stopReasonValidate() {
		// Returns true, meaning blocked, so the caller stops.
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObject stopReason = dataEntity.getDynamicObject("stopreason");
		// An empty reason passes this check; a chosen reason whose enable value is anything but
		// "1" blocks with its name in the message.
		if (stopReason != null && !HRStringUtils.equals("1", stopReason.getString("enable"))) {
	    	this.getView().showErrorNotification(
	    			ResManager.loadKDString("检测到当前所选择的【终止原因：%s】已失效，请重新选择。", "StopSignDynamicPlugin_2", "hr-hlcm-formplugin", new Object[] {stopReason.getString("name")}));
	    	return true;	    		
		}
		return false;
	}
	
	/**
	 * 检测签署活动的流程状态是否不可终止
	 * 
	 * @return
	 */
	private boolean stopStatusValidate() {
		// 签署活动
		Object activityId = this.getView().getFormShowParameter().getCustomParam("activity");
		//根据活动id获取流程状态
		DynamicObject activityDy = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_activity","processstatus", activityId);		
		// The activity id comes from the "activity" custom parameter; if no activity record is
		// found the stop is allowed.
		if (activityDy != null) {
			String proStatus = activityDy.getString("processstatus");
			// Only PROCESSING and PROCESSED block the stop; any other status, such as PENDING,
			// passes.
			if (HRStringUtils.equals(proStatus, ProcessStatusEnum.PROCESSING.getValue())
					|| HRStringUtils.equals(proStatus, ProcessStatusEnum.PROCESSED.getValue())) {
				// 当前流程状态不可终止签署
				String showWay = this.getView().getFormShowParameter().getCustomParam("showway");
				String entityId = this.getView().getFormShowParameter().getCustomParam("entityId");
				String comboStr = "";
					// The status's display text is looked up by entityId in "hstc" mode and from
					// the parent view otherwise.
					if(HRStringUtils.equals("hstc", showWay)) {
						comboStr = SignActivityHelper.getComboStr(entityId,proStatus);
					}else {
						comboStr = SignActivityHelper.getComboStr(this.getView().getParentView(),proStatus);
					}
					
					this.getView().showErrorNotification(
					ResManager.loadKDString("检测到当前活动状态为%s，不可终止签署。", "SignActivityComListPlugin_4", "hr-hlcm-formplugin", new Object[] { comboStr }));
				return true;
			}
		}
		return false;
	}
	/**
	 * 页签权限校验
	 * 
	 * @return 是否有终止签署权限
	 */
	private boolean stopSignProcession() {
		// 终止签署
		IFormView parentView = this.getView().getParentView();
		// Unlike the two checks above, true here means allowed; with no parent view the check
		// passes.
		if(parentView!=null) {
			if(parentView instanceof ListView) {
	    		ListView listView = (ListView)parentView;
	    		// A list parent already carries the bill form id that the permission check
	    		// expects.
	    		String billFormId = listView.getBillFormId();
	        	//终止签署权限
	        	if (!SignListPermissionUtils.checkStopSignPermission(billFormId)) {
	        		String tableName = SignTabEnum.getTableNameByListFormId(billFormId);
	        		this.getView()
	        		.showErrorNotification(ResManager
	        				.loadKDString("无“%s”的“终止签署”权限，请联系管理员。", "StopSignDynamicPlugin_7", "hr-hlcm-formplugin", new Object[] { tableName }));
	        		return false;
	        	}
	        	
	    	}else if(parentView instanceof BillView) {
	    		BillView billView = (BillView)parentView;
	    		String formId = billView.getFormId();
	    		// For a bill parent the form id is mapped through SignTabEnum to the list form id
	    		// of its tab before checking.
	    		SignTabEnum signEnum = SignTabEnum.getSignEnum(formId);
	    		//取独立页签的listFormId
	    		String listFormId = signEnum.getListFormId();
	        	//终止签署权限
	        	if (!SignListPermissionUtils.checkStopSignPermission(listFormId)) {
	        		String tableName = SignTabEnum.getTableNameByListFormId(listFormId);
	        		this.getView()
	        		.showErrorNotification(ResManager
	        				.loadKDString("无“%s”的“终止签署”权限，请联系管理员。", "StopSignDynamicPlugin_7", "hr-hlcm-formplugin", new Object[] { tableName }));
	        		return false;
	        	}
	    	}else {
	    		// A parent of any other type is only logged, and the stop is allowed.
	    		LOGGER.warn("parentView is not instanceof ListView or BillView");
	    	}
		}
    	return true;
	}
	

	/**
	 * 站内信提醒
	 * @param signDy
	 *
	 */
	private void sendMessage(DynamicObject signDy) {
		// All failures here are caught and logged, so a failed notice never rolls back the stop.
		try {
			//通知信息配置
			String empNumber = signDy.getString("empnumber");
			// The recipient is found through the record's employee number.
			Long bosUserId = BosUserRepository.getBosUserId(empNumber);
			// A user id of 0 means no recipient; nothing is sent.
			if(bosUserId == 0){
				LOGGER.error("can not find bos uer by emp number {}", empNumber);
				return;
			}
			MessageInfo message = new MessageInfo();
            message.setType("message");

            // The protocol and business type names fill %1$s and %2$s in both the title and the
            // content, formatted with Locale.ROOT.
            String protocolType = ProtocolTypeEnum.loadKDStringByKey(signDy.getString("protocoltype"));
            String businessType = BusinessTypeEnum.getValueByKey(signDy.getString("businesstype"));
            message.setTitle(String.format(Locale.ROOT,
					ResManager.loadKDString("终止签署-%1$s%2$s申请", "StopSignDynamicPlugin_3", "hr-hlcm-formplugin", new Object[]{}),
					protocolType, businessType));
            message.setContent(String.format(Locale.ROOT,
            		ResManager.loadKDString("您好，您的【%1$s%2$s申请流程】已终止，请知悉。", "StopSignDynamicPlugin_4", "hr-hlcm-formplugin", new Object[]{}), 
            		protocolType, businessType));
            // The notice goes to this one user only.
            message.setUserIds(Collections.singletonList(bosUserId));
            message.setSendTime(new Date());
            //标签
            message.setTag(ResManager.loadKDString("通知", "StopSignDynamicPlugin_6", "hr-hlcm-formplugin", new Object[]{}));
            //发送消息
            MessageCenterServiceHelper.sendMessage(message);
		}catch(Exception exception) {
			LOGGER.error("StopSignDynamicPlugin sendMsg error",exception);
		}
	}

}
