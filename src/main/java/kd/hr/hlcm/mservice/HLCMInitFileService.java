/*
 * Supports attaching files to imported initial contract data. One method pages through contracts
 * that have no file, and the other updates the file on the record described by paramMap. Both
 * create a new InitFileServiceImpl on each call and return its map unchanged.
 */
package kd.hr.hlcm.mservice;

import java.util.Map;

import kd.hr.hlcm.business.domian.service.initdata.initfile.InitFileService;
import kd.hr.hlcm.business.domian.service.initdata.initfile.impl.InitFileServiceImpl;
import kd.hr.hlcm.mservice.api.IHLCMInitFileService;

public class HLCMInitFileService implements IHLCMInitFileService {
    @Override
    public Map<String, Object> getContractDataWithoutFile(int pageIndex, int pageSize) {
        //获取导入的数据
        InitFileService initFileService = new InitFileServiceImpl();
        return initFileService.queryInitContractWithoutFile(pageIndex, pageSize);
    }

    @Override
    public Map<String, Object> updateFileById(Map<String, Object> paramMap) {
        InitFileService initFileService = new InitFileServiceImpl();
        return initFileService.updateFileForContractData(paramMap);
    }
}
