// Part of the stand-in host (not a platform class): the hspm app's IHSPMService, reading the employee files
// (hspm_ermanfile) in the store.
package kd.host.apps.hspm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HSPMService {

    /**
     * The employee files of the employee numbers asked (each param: number, adminorg, position, stdposition, job),
     * with the numbers of their department, position, standard position and job, and the ids of their labour
     * relation types, labour relation status and position type.
     */
    public List<Map<String, Object>> getErmanFileIdByEmporgRel(List<Map<String, Object>> params) {
        List<Object> numbers = new ArrayList<>();
        params.forEach(param -> numbers.add(param.get("number")));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject file : Store.query("hspm_ermanfile", new QFilter("number", "in", numbers))) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", file.getPkValue());
            map.put("number", file.getString("number"));
            for (String ref : new String[] {"adminorg", "position", "stdposition", "job"}) {
                map.put(ref, file.getString(ref + ".number"));
            }
            List<Long> types = new ArrayList<>();
            Object cls = file.get("laborreltypecls");
            if (cls instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) cls).forEach(entry -> types.add(entry.getLong(
                        entry.containsProperty("fbasedataid") ? "fbasedataid.id" : "id")));
            } else if (cls != null) {
                types.add(file.getLong("laborreltypecls"));
            }
            map.put("laborreltypecls", types);
            map.put("labrelstatusprd", file.getLong("labrelstatusprd"));
            map.put("postype", file.getLong("postype"));
            result.add(map);
        }
        return result;
    }
}
