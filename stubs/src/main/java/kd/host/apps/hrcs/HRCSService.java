// Part of the stand-in host (not a platform class): the hrcs app's IHRCSService, reading the prompts (hrcs_prompt)
// and their contents (hrcs_promptcontent: prompt, syscontent, promptcontent) in the store.
package kd.host.apps.hrcs;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.host.Store;

public class HRCSService {

    /** The prompt content by its id, or else the first content of the prompt with that id; null when none. */
    public DynamicObject getPromptContent(Long id) {
        DynamicObject content = Store.get("hrcs_promptcontent", id);
        if (content == null) {
            List<DynamicObject> contents = Store.query("hrcs_promptcontent", new QFilter("prompt.id", "=", id));
            content = contents.isEmpty() ? null : contents.get(0);
        }
        return content;
    }

    public DynamicObject[] getPrompts(List<Long> ids) {
        return Store.query("hrcs_prompt", new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
    }
}
