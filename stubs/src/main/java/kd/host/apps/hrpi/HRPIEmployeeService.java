// Part of the stand-in host (not a platform class): the hrpi app's IHRPIEmployeeService, reading the rows attached
// to an employee (hrpi_trialperiod, hrpi_contrworkloc, hrpi_empjobrel, ...) in the store.
package kd.host.apps.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.host.Store;
import kd.host.apps.AppRows;

public class HRPIEmployeeService {

    public List<Map<String, Object>> listEmployeeAttachs(Long employeeId, String entity) {
        return AppRows.toMaps(Store.query(entity, new QFilter("employee.id", "=", employeeId)));
    }

    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, Object select, String entity) {
        return AppRows.toMaps(Store.query(entity, new QFilter("employee.id", "in", employeeIds)));
    }
}
