/*
 * Checks two repository rules directly. LicenseRepository's form check always reports a message to
 * show, and TerminateRepository.validateStatus accepts handlestatus 2 but refuses 3 or a missing
 * bill with fixed messages.
 */
package kd.hr.hlcm.business.domian.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.host.HostRunner;
import kd.host.Store;

/**
 * Rules of the business repositories: the licence check never passes, only a bill in process can be terminated.
 */
public class RepositoryRulesTest {

    @Test
    public void licenceCheckAlwaysAsksToShowItsNotice() {
        // The host store is cleared first so the check starts from empty data.
        Store.clear();
        Map<String, String> result = LicenseRepository.getInstance().verifyCertCountForForm("hlcm_contractapply");
        assertEquals("true", result.get("showMessage"));
        assertFalse(result.get("message").isEmpty());
    }

    @Test
    public void onlyABillInProcessCanBeTerminated() {
        TerminateRepository repository = TerminateRepository.getInstance();
        // An empty Optional means termination is allowed.
        assertFalse(repository.validateStatus(HostRunner.toObject("hlcm_contractapplybase",
                JSON.parseObject("{\"handlestatus\": \"2\"}"))).isPresent());
        assertEquals("只有处理中的单据才能终止流程。", repository.validateStatus(HostRunner.toObject("hlcm_contractapplybase",
                JSON.parseObject("{\"handlestatus\": \"3\"}"))).get());
        // A null bill is refused with its own message instead of throwing.
        assertEquals("单据不存在，请刷新后重试。", repository.validateStatus(null).get());
    }
}
