/*
 * Scheduled task that syncs person information for the records its parameters select. execute
 * turns the task map into one QFilter through parseFilter, hands it to ISyncPersonInfoService and
 * logs the elapsed milliseconds. parseFilter needs at least one of empnumber, a comma-separated
 * list of numbers, or createtime_range, two dates joined by "~", and joins the conditions it
 * builds with OR.
 */
package kd.hr.hlcm.business.task;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;

public class HLCMSyncFieldTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(HLCMSyncFieldTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("start to sync personInfo");
        long start = System.currentTimeMillis();
        // Invalid parameters raise KDBizException here, before any sync starts.
        QFilter filter = parseFilter(map);
        ISyncPersonInfoService.getInstance().syncPersonInfoByFilter(filter);
        LOGGER.info("sync personInfo success cost|{}ms", System.currentTimeMillis() - start);
    }

    private QFilter parseFilter(Map<String, Object> map) {
        // 员工编号，完全匹配
        String empNumber = (String) map.get("empnumber");
        // 创建日期范围
        String createTimeRange = (String) map.get("createtime_range");
        // 验证必传参数是否已输入
        if (HRStringUtils.isEmpty(empNumber) && HRStringUtils.isEmpty(createTimeRange)) {
            // Rejects a map in which both parameters are null or empty.
            throw new KDBizException("empnumber and createtime_range  must not " + "all empty");
        }
        List<QFilter> filters = Lists.newArrayListWithCapacity(2);
        // 员工编号匹配条件
        if (HRStringUtils.isNotEmpty(empNumber)) {
            // The input is trimmed and split on commas, then empty parts are dropped, each part is
            // trimmed and duplicates are removed: " E1, E2,,E1" gives {E1, E2}.
            String[] split = HRStringUtils.split(HRStringUtils.trim(empNumber), ',');
            Set<String> empNumbers = Stream.of(split)
                    .filter(HRStringUtils::isNotEmpty)
                    .map(HRStringUtils::trim)
                    .collect(Collectors.toSet());
            filters.add(new QFilter("empnumber", "in", empNumbers));

        }
        if (HRStringUtils.isNotEmpty(createTimeRange)) {
            String[] split = HRStringUtils.split(createTimeRange, "~");
            // "a~b" passes; a value with no "~" or with two of them fails this assertion.
            Assert.isTrue(split.length == 2, "split length is not 2");
            try {
                Date startCreateDate = HRDateTimeUtils.parseDate(HRStringUtils.trim(split[0]));
                Date endCreateDate = HRDateTimeUtils.parseDate(HRStringUtils.trim(split[1]));
                // Both ends are inclusive. The accepted date text is whatever
                // HRDateTimeUtils.parseDate parses, and a parse failure becomes a KDBizException.
                filters.add(new QFilter("createtime", ">=", startCreateDate)
                        .and(new QFilter("createtime", "<=", endCreateDate)));
            } catch (ParseException exp) {
                LOGGER.error("ParseException", exp);
                throw new KDBizException("param createtime_range format error");
            }
        }
        // With both parameters given, a record matching either the numbers or the date range is
        // synced. The list cannot be empty here, given the check at the top.
        return filters.stream()
                .reduce((f1,f2)->f1.or(f2))
                .orElseThrow(()-> new KDBizException("unknow error"));
    }

}
