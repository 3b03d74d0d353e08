// Stand-in for the Kingdee platform interface kd.bos.inte.api.IInteService: the internationalisation service.
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {

    List<EnabledLang> getEnabledLang();
}
