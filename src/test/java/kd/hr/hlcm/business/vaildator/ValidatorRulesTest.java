/*
 * Builds detached rows through HostRunner.toObject and calls the validators directly.
 * IsDateStartEndValidator and IsProtocolCrossValidator return a message, which is empty when the
 * bill passes. ValidatorHolder runs the added validators in order and returns the first message;
 * in import mode it returns all messages joined with a semicolon, and it returns null when none
 * fails.
 */
package kd.hr.hlcm.business.vaildator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.host.HostRunner;

/**
 * The sign-bill validators' rules: date order, overlap with the employee's protocols, and how the holder runs them.
 */
public class ValidatorRulesTest {

    /**
     * Turns a JSON literal into a DynamicObject of the named entity.
     */
    private static DynamicObject row(String entity, String json) {
        return HostRunner.toObject(entity, JSON.parseObject(json));
    }

    @Test
    public void startDateMayNotFollowEndDate() {
        IsDateStartEndValidator validator = new IsDateStartEndValidator();
        assertEquals("合同开始日期不能晚于合同结束日期。",
                validator.validate(row("hlcm_contractapply", "{\"startdate\": \"2026-02-01\", \"enddate\": \"2026-01-31\"}")));
        // Equal start and end dates are allowed; only a later start is refused.
        assertEquals("", validator.validate(row("hlcm_contractapply", "{\"startdate\": \"2026-01-31\", \"enddate\": \"2026-01-31\"}")));
    }

    @Test
    public void protocolDatesMayNotCrossACurrentEmploymentProtocol() {
        DynamicObject erManFile = row("hspm_ermanfile", "{\"name\": \"张三\"}");
        // One current employment protocol of type 2, running through 2025.
        List<DynamicObject> protocols = Collections.singletonList(row("hlcm_contractsource",
                "{\"number\": \"YG-1\", \"protocoltype\": \"2\", \"contractstatus\": \"1\", \"iscurrentversion\": true,"
                        + " \"initstatus\": \"2\", \"startdate\": \"2025-01-01\", \"enddate\": \"2025-12-31\"}"));
        IsProtocolCrossValidator validator = new IsProtocolCrossValidator(Collections.emptyList(), protocols, erManFile,
                new JSONObject());
        // Starting on the protocol's last day counts as crossing, because overlap is by day with
        // both ends included.
        String crossing = validator.validate(row("hlcm_contractapply", "{\"startdate\": \"2025-12-31\", \"enddate\": \"2026-12-31\"}"));
        assertTrue(crossing, crossing.contains("张三") && crossing.contains("YG-1"));
        assertEquals("", validator.validate(row("hlcm_contractapply", "{\"startdate\": \"2026-01-01\", \"enddate\": \"2026-12-31\"}")));
        // A bill without a start date is not checked and passes.
        assertEquals("no start date: not checked", "", validator.validate(row("hlcm_contractapply", "{}")));
    }

    @Test
    public void holderStopsAtTheFirstMessageUnlessImporting() {
        DynamicObject bill = row("hlcm_contractapply", "{\"startdate\": \"2026-02-01\", \"enddate\": \"2026-01-31\"}");
        // A validator that fails every bill, used to see whether the holder reaches it.
        IBillValidator twice = one -> "second";
        assertEquals("合同开始日期不能晚于合同结束日期。",
                new ValidatorHolder(bill).addValidator(new IsDateStartEndValidator()).addValidator(twice).startValidate());
        assertEquals("合同开始日期不能晚于合同结束日期。;second",
                new ValidatorHolder(bill, true).addValidator(new IsDateStartEndValidator()).addValidator(twice).startValidate());
        // The epoch start now precedes today's end, so the bill passes and the holder returns
        // null, not an empty message.
        bill.set("enddate", new Date());
        bill.set("startdate", new Date(0));
        assertNull(new ValidatorHolder(bill).addValidator(new IsDateStartEndValidator()).startValidate());
    }
}
