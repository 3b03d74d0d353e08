/*
 * Serves two calls for initially imported contracts in hlcm_contractsource.
 * queryInitContractWithoutFile finds current-version, batch-imported, paper-signed records in init
 * status 2, keeps those with no paper attachment in bos_attachment, and returns one page of them.
 * updateFileForContractData replaces the paper attachment on every contract sharing a protocol
 * type and number, inside one transaction. Results are plain maps with success, errormsg and a
 * code or number, and query failures are caught and returned as a failure map, not thrown.
 * checkFile, countMap and dyTransferMap are shared helpers for the query path.
 */
package kd.hr.hlcm.business.domian.service.initdata.initfile.impl;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BosAttachmentRepository;
import kd.hr.hlcm.business.domian.service.initdata.initfile.InitFileService;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * @description 合同附件初始化引入
 */

public class InitFileServiceImpl implements InitFileService{

    private static final Log LOGGER = LogFactory.getLog(InitFileServiceImpl.class);



    @Override
    public Map<String, Object> queryInitContractWithoutFile(int pageIndex, int pageSize) {
        // Returns code 200 with a page, or one of several early results: 203 no data, 205 all have
        // files, 202 empty page, 201 page already covered, 204 on any exception.
        LOGGER.info("queryInitContractWithoutFile.param.is={}={}",pageIndex,pageSize);
        try{
            HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hlcm_contractsource");
            QFilter statusFilter = new QFilter("initstatus", "=", "2");
            QFilter batchFilter = new QFilter("initbatch", "!=", 0L);
            QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter signwayFilter = new QFilter("signway", "=", SignWayEnum.PAPER.getCombKey());
            QFilter[] qFilters = new QFilter[]{statusFilter,isCurrentFilter,batchFilter,signwayFilter};
            //查询所有符合条件的数据
            DynamicObject[] allInitContracts = contractServiceHelper.query("id", qFilters);
            LOGGER.info("allInitContracts.size={}",allInitContracts.length);
            if(allInitContracts == null || allInitContracts.length == 0){
                Map<String,Object> resultMap = new HashMap<>();
                resultMap.put("success",Boolean.TRUE);
                resultMap.put("errormsg","no init data in db");
                resultMap.put("code","203");
                resultMap.put("data",countMap(pageIndex,pageSize,0));
                return resultMap;
            }

            // checkFile returns an empty map when none of the contracts has a paper attachment, so
            // emptiness here means all of them lack files.
            Map<String, Boolean> allInterMap = checkFile(allInitContracts);
            int count = 0;
            if(CollectionUtils.isEmpty(allInterMap)){
                //所有的初始化数据均没有附件
                count = allInitContracts.length;
                LOGGER.info("allInitContracts.do.not.have.files and allInitContracts.size.is={}",count);
            }else{
                //所有的初始化数据有部分没有附件
                List<DynamicObject> allWithoutFileList = Arrays.stream(allInitContracts)
                        .filter(contract -> !allInterMap.get(String.valueOf(contract.getLong("id")))).collect(Collectors.toList());
                count = allWithoutFileList.size();
                LOGGER.info("some.of.allInitContracts.do.not.have.file.and.there.are.={}.do not have file",count);
                if(CollectionUtils.isEmpty(allWithoutFileList)){
                    //所有的初始化数据均有附件
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("success",Boolean.TRUE);
                    resultMap.put("errormsg","all the init data have file already.");
                    resultMap.put("code","205");
                    resultMap.put("data",countMap(pageIndex,pageSize,count));
                    return resultMap;
                }
                //只在没有附件的合同中分页
                qFilters = new QFilter[]{new QFilter("id", "in", allWithoutFileList.stream().map(contract -> contract.getLong("id")).collect(Collectors.toList()))};
            }

            DynamicObject[] pageContracts = BusinessDataServiceHelper.load("hlcm_contractsource", "id,empnumber,name,number,signway,protocoltype", qFilters,
                    "id", pageIndex > 0 ? pageIndex - 1 : pageIndex, pageSize);
            LOGGER.info("according.to.the.pageIndex={}.and.pageSize={},we.get={}.from db",pageIndex,pageSize,pageContracts.length);
            if(pageContracts == null || pageContracts.length == 0){
                //可能是最后一页的page，查询不到数据
                Map<String,Object> resultMap = new HashMap<>();
                resultMap.put("success",Boolean.TRUE);
                resultMap.put("errormsg","can not find any data,maybe it is last page");
                resultMap.put("code","202");
                resultMap.put("data",countMap(pageIndex,pageSize,count));
                return resultMap;
            }
            //检查本页数据的附件
            Map<String, Boolean> interMap = checkFile(pageContracts);
            List<Map<String,Object>> dataList = new ArrayList<>();
            if(CollectionUtils.isEmpty(interMap)){
                //本页的数据均没有附件
                dataList = dyTransferMap(pageContracts);
                LOGGER.info("according.to.the.pageIndex={}.and.pageSize={},we.get={}.all.this.data.that.do.not.have.file",
                        pageIndex,pageSize,dataList.size());
            }else{
                //本页的数据存在部分有附件
                List<DynamicObject> withoutFileList = Arrays.stream(pageContracts)
                        .filter(contract -> !interMap.get(String.valueOf(contract.getLong("id")))).collect(Collectors.toList());
                if(CollectionUtils.isEmpty(withoutFileList)){
                    //本页的数据均有附件
                    LOGGER.info("according.to.the.pageIndex={}.and.pageSize={},we.get={}.some.of.this.page.data.that.have.file.already",
                            pageIndex,pageSize,withoutFileList.size());
                    Map<String,Object> resultMap = new HashMap<>();
                    resultMap.put("success",Boolean.TRUE);
                    resultMap.put("errormsg","this page's data  have file already.");
                    resultMap.put("code","201");
                    resultMap.put("data",countMap(pageIndex,pageSize,count));
                    return resultMap;
                }
                dataList = dyTransferMap(withoutFileList.toArray(new DynamicObject[0]));
                LOGGER.info("according.to.the.pageIndex={}.and.pageSize={},we.get={}.some.of.this.page.data.that.do.not.have.file",
                        pageIndex,pageSize,dataList.size());
            }

            Map<String,Object> dataMap = new HashMap<>();
            // Rounds up, e.g. count 25 with pageSize 10 gives 3 pages.
            int totalPage = (int) Math.ceil((count * 1.0) / pageSize);
            dataMap.put("pageIndex",pageIndex);
            dataMap.put("pageSize",pageSize);
            dataMap.put("count",count);
            dataMap.put("totalPage",totalPage);
            dataMap.put("data",dataList);
            Map<String,Object> resultMap = new HashMap<>();
            resultMap.put("success",Boolean.TRUE);
            resultMap.put("code","200");
            resultMap.put("errormsg","get data success.");
            resultMap.put("data",dataMap);
            return resultMap;
        }catch (Exception ex){
            LOGGER.error("InitFileServiceImpl.queryInitContractWithoutFile.error",ex);
            Map<String,Object> resultMap = new HashMap<>();
            resultMap.put("success",Boolean.FALSE);
            resultMap.put("errormsg",ex.getMessage());
            resultMap.put("code","204");
            resultMap.put("data",new HashMap<>());
            return resultMap;
        }

    }

    /**
     * Maps each contract id, as a string, to whether a paper attachment on one of three contract
     * bill types exists for it. Returns that map only if at least one value is true, else an empty
     * map. Callers treat empty as "no files at all".
     */
    private Map<String, Boolean> checkFile(DynamicObject[] dys) {
        List<String> idList = Arrays.stream(dys).map(contract -> String.valueOf(contract.getLong("id"))).collect(Collectors.toList());
        HRBaseServiceHelper fileServiceHelper = new HRBaseServiceHelper("bos_attachment");
        QFilter interidFilter = new QFilter("finterid", "in", idList);
        Set<String> billtypeSet = Sets.newHashSet("hlcm_contract", "hlcm_contractfileemp", "hlcm_contractfileother");
        QFilter billtypeFilter = new QFilter("fbilltype", "in", billtypeSet);
        QFilter attachmentFilter = new QFilter("fattachmentpanel", "=", "paperattachment");
        QFilter[] fileFilters = new QFilter[]{interidFilter, attachmentFilter, billtypeFilter};
        // finterid holds the contract id as text, so it can be matched against the string keys
        // built below.
        DynamicObject[] files = fileServiceHelper.query("finterid", fileFilters,"finterid");

        Map<String, Boolean> interMap = new HashMap<>(files.length);
        //遍历查询到的合同合同id，初始值设为false
        Arrays.stream(dys).forEach(contract ->{
            // Seeding every id with false makes sure each contract has an entry before any file is
            // seen.
            interMap.put(String.valueOf(contract.getLong("id")), false);
        });
        //负责修改存在附件的合同id,修改为true
        Arrays.stream(files).forEach(file -> {
            // An attachment whose finterid is empty is stored as false under an empty key and does
            // not count as a file.
            interMap.put(file.getString("finterid"), HRStringUtils.isNotEmpty(file.getString("finterid")));
        });
        //判断interMap中是否存在有附件的合同
        Iterator<Map.Entry<String, Boolean>> iterator = interMap.entrySet().iterator();
        // Stops at the first true value. Reaching the end means no contract has a file.
        while(iterator.hasNext()){
            Map.Entry<String, Boolean> next = iterator.next();
            //存在有附件的合同，直接返回
            Boolean value =  next.getValue();
            if(value){
                return interMap;
            }
        }
        return new HashMap<>();
    }

    /**
     * Builds the data block for early returns with an empty data list. totalPage is 0 when count
     * is 0, else count divided by pageSize rounded up.
     */
    private Map<String,Object> countMap(int pageIndex, int pageSize,int count){
        Map<String,Object> dataMap = new HashMap<>();
        dataMap.put("pageIndex",pageIndex);
        dataMap.put("pageSize",pageSize);
        dataMap.put("count",count);
        dataMap.put("totalPage",count == 0 ? 0 : (int) Math.ceil((count * 1.0) / pageSize));
        dataMap.put("data",new ArrayList<>());
        return dataMap;
    }

    /**
     * Copies the six loaded fields of each contract into a map in array order, for the caller's
     * response.
     */
    private List<Map<String,Object>> dyTransferMap(DynamicObject[] dys){
        List<Map<String,Object>> dataList = new ArrayList<>();
        Arrays.stream(dys).forEach(dy -> {
            Map<String,Object> contractMap = new HashMap<>();
            contractMap.put("id",dy.getLong("id"));
            contractMap.put("empnumber",dy.getString("empnumber"));
            contractMap.put("name",dy.getString("name"));
            contractMap.put("number",dy.getString("number"));
            contractMap.put("signway",dy.getString("signway"));
            contractMap.put("protocoltype",dy.getString("protocoltype"));
            dataList.add(contractMap);
        });
        return dataList;
    }

    @Override
    public Map<String, Object> updateFileForContractData(Map<String, Object> paramMap) {
        LOGGER.info("updateFileForContractData.param.is={}",paramMap);
        // An empty request returns an empty map before any transaction is opened.
        if(CollectionUtils.isEmpty(paramMap)){
            return new HashMap<>();
        }
        // Opens or joins a transaction. A failure marks it for rollback so the delete and save are
        // undone together, and finally always closes it.
        TXHandle txHandle = TX.required();
        try{
            //给相同协议类型、相同合同编号的合同数据添加附件
            String protocolType = String.valueOf(paramMap.get("protocolType"));
            HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hlcm_contractsource");
            QFilter protocolFilter = new QFilter("protocolType", "=", protocolType);
            QFilter numberFilter = new QFilter("number", "=", String.valueOf(paramMap.get("number")));
            QFilter[] filters = new QFilter[]{protocolFilter,numberFilter};
            // All versions match, since the filter has no current-version or status condition.
            DynamicObject[] dataArray = contractServiceHelper.query("id,protocoltype,number,name,iscurrentversion,datastatus",filters);

            Map<Long,Map<String,Object>> idMap = new HashMap<>(dataArray.length);
            //同一协议类型相同合同编号
            Arrays.stream(dataArray).forEach(contract -> {
                long id = contract.getLong("id");
                // Each matching id maps to the same request map, so every version receives the
                // same file details.
                idMap.put(id,paramMap);
            });

            //根据id删除附件信息
            List<String> stringIds = idMap.keySet().stream().map(idLong ->{
                return String.valueOf(idLong);
            }).collect(Collectors.toList());
            QFilter finterFilter = new QFilter("finterid","in",stringIds);
            // The bill type to clear is derived from the protocol type, so only that panel's paper
            // attachments for these ids are removed.
            String dataPanelType = BosAttachmentRepository.getInstance().getDataPanelType(protocolType);
            QFilter panelTypeFilter = new QFilter("fbilltype","=",dataPanelType);
            QFilter filePanelFilter = new QFilter("fattachmentpanel","=","paperattachment");
            // The old paper attachments are deleted before the new ones are saved, so each
            // contract ends with just the newly saved files.
            BosAttachmentRepository.getInstance().delAttachment(new QFilter[]{finterFilter,panelTypeFilter,filePanelFilter});
            //给合同数据添加附件
            List<DynamicObject> fileObjectList = BosAttachmentRepository.getInstance().assembleFile(idMap);
            BosAttachmentRepository.getInstance().saveAtt(fileObjectList.toArray(new DynamicObject[0]));
            Map<String,Object> resultMap = new HashMap<>();
            resultMap.put("errormsg","file init success.");
            resultMap.put("number",paramMap.get("number"));
            resultMap.put("success",Boolean.TRUE);
            return resultMap;
        }catch (Exception ex){
            LOGGER.error("InitFileServiceImpl.updateFileForContractData.error",ex);
            // Rollback is only marked here; the actual close happens in finally.
            txHandle.markRollback();
            Map<String,Object> resultMap = new HashMap<>();
            resultMap.put("errormsg",ex.getMessage());
            resultMap.put("number",paramMap.get("number"));
            resultMap.put("success",Boolean.FALSE);
            return resultMap;
        }finally {
            txHandle.close();
        }
    }
}
