/*
 * Service contract for listing initialized contracts without paper attachments and attaching
 * files.
 */
package kd.hr.hlcm.business.domian.service.initdata.initfile;

import java.util.Map;

public interface InitFileService {

    Map<String, Object> queryInitContractWithoutFile(int pageIndex,int pageSize);


    Map<String, Object> updateFileForContractData(Map<String,Object> paramMap);
}
