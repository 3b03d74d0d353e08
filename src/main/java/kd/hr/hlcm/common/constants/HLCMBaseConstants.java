package kd.hr.hlcm.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 劳动合同管理的基础常量
 */
public interface HLCMBaseConstants {

    /**
     * 不可终止流程的处理状态：已终止、已归档
     */
    List<String> HANDLE_STATUSLIST = Collections.unmodifiableList(
            Arrays.asList(HandleStatusEnum.PROCESSEND.getCombKey(), HandleStatusEnum.ARCHIVE.getCombKey()));
}
