package kd.hr.hlcm.business.domian.service.inherit;

import java.util.List;
import java.util.Map;

/**
 * 合同台账继承：员工有了新的任职经历时，把原任职经历下的合同台账继承到新任职经历
 */
public interface InheritDataService {

    /**
     * 继承合同、协议台账
     *
     * @param paramList 每条：oldErManFileId 原任职经历 id，newErManFileId 新任职经历 id
     * @param type 继承的协议类型（多个以逗号分隔），为空时继承全部
     * @return success、message、data（各协议类型的保存结果）、errInfos（原任职经历 id -> 失败原因）
     */
    Map<String, Object> doInherit(List<Map<String, Object>> paramList, String type);

    /**
     * 只继承劳动合同
     */
    Map<String, Object> doInheritForSX(List<Map<String, Object>> paramList);
}
