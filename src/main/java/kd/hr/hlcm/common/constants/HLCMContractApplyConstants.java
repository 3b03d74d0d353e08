package kd.hr.hlcm.common.constants;

import java.util.Collections;
import java.util.List;

/**
 * 合同签署申请的常量
 */
public interface HLCMContractApplyConstants {

    /**
     * 离职事务的变动类型（hpfs 变动类型ID）
     */
    List<String> QUITE_NUMBERS = Collections.singletonList("1030");

    /**
     * 调动事务的变动类型
     */
    List<String> TRANSFER_NUMBERS = Collections.singletonList("1020");

    /**
     * 退休事务的变动类型
     */
    List<String> RETIRE_NUMBERS = Collections.singletonList("1040");
}
