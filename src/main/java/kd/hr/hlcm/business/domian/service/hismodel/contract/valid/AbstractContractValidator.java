/*
 * Collects validation messages for a batch of contract objects into a map keyed by each object's
 * "id" value. A subclass implements valid() by walking getDyList() and calling the protected
 * checks, and each check reports through addMsg. addMsg joins repeated messages for the same id
 * with ";". The number-uniqueness check uses a number-to-boid map that is built once, from stored
 * records plus the batch itself. Callers read getResult() after valid(), and an id with no entry
 * failed no check.
 */
package kd.hr.hlcm.business.domian.service.hismodel.contract.valid;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hismodel.helper.LocaleStringComparator;
import kd.hr.hlcm.common.enums.PostypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 合同（新增，编辑）抽象校验器
 */
public abstract class AbstractContractValidator {

  /**
   * The result map is sized to the batch because there is at most one entry per id, and the list
   * is kept by reference rather than copied.
   */
  public AbstractContractValidator(List<DynamicObject> list) {
    this.result = new HashMap<>(list.size());
    this.dyList = list;
  }

  /**
   * Implementations choose which checks to run on each row of getDyList(), and the outcome is read
   * from getResult() afterwards.
   */
  public abstract void valid();

  /**
   * 模型操作类
   */
  protected final HRBaseServiceHelper contractHelper =
      new HRBaseServiceHelper("hlcm_contractsource");
  /**
   * 需要校验长度的字段
   */
  private final List<String> lengthFields =
      Arrays.asList("number", "changedescription", "cancelreason", "cardnumber", "empphone");

  /**
   * Supplies the enabled-language list used by the length check and the emptiness test for
   * multi-language values in the mandatory-field check.
   */
  private final LocaleStringComparator localeStringComparator = new LocaleStringComparator();

  /**
   * 校验结果，数据id对应的提示信息
   */
  private final Map<Long, String> result;

  /**
   * 需要校验的数据
   */
  private final List<DynamicObject> dyList;

  /**
   * 合同编码以及对应的boid
   */
  private Map<String, List<Long>> numberVsIdList;


  /**
   * 校验字段长度
   *
   * @param otDy 合同单
   */
  protected final void checkTextLength(DynamicObject otDy) {
    DynamicObjectType objectType = otDy.getDynamicObjectType();
    lengthFields.forEach(field -> {
      DynamicProperty property = objectType.getProperty(field);
      // A field that this type does not have yields a null property, which fails instanceof and is
      // skipped like any non-text property.
      if (!(property instanceof TextProp)) {
        return;
      }
      int maxLength = ((TextProp) property).getMaxLenth();

      // Each enabled language is checked on its own, so a limit of 50 with a 60-character value in
      // one language produces exactly one message for the field.
      if (property instanceof MuliLangTextProp) {
        // 多语
        List<EnabledLang> enabledLangList = this.localeStringComparator.getEnabledLangList();

        ILocaleString localeString = otDy.getLocaleString(field);
        for (EnabledLang enabledLang : enabledLangList) {
          String value = localeString.get(enabledLang.getNumber());
          if (HRStringUtils.isNotEmpty(value)) {
            if (value.length() > maxLength) {
              addMsg(otDy,
                  String.format(getLengthMessage(), property.getDisplayName(), maxLength));
              // 只要有一个语言的值超出长度，就记录提示
              break;
            }
          }
        }
      } else {
        // 普通文本
        String value = otDy.getString(field);
        // Empty text is not a length error here; whether it is allowed is decided only by
        // checkMustInput.
        if (HRStringUtils.isEmpty(value)) {
          return;
        }
        if (value.length() > maxLength) {
          addMsg(otDy,
              String.format(getLengthMessage(), property.getDisplayName(), maxLength));
        }
      }

    });
  }

  /**
   * 校验必填字段
   */
  protected final void checkMustInput(DynamicObject otDy, List<String> filedList) {
    DynamicObjectType objectType = otDy.getDynamicObjectType();
    filedList.forEach(field -> {
      DynamicProperty property = objectType.getProperty(field);
      Object value = otDy.get(field);
      // A null value is reported whatever the property type, while a non-null value of a non-text
      // property passes without further checks.
      if (value == null) {
        addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
        return;
      }
      if (!(property instanceof TextProp)) {
        return;
      }
      // Multi-language values are judged by the comparator's isBizEmpty, and plain text is judged
      // by its string form.
      if (value instanceof ILocaleString) {
        if (this.localeStringComparator.isBizEmpty((ILocaleString) value)) {
          addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
        }
      } else if (HRStringUtils.isEmpty(otDy.getString(field))) {
        addMsg(otDy, String.format(getMustInputMessage(), property.getDisplayName()));
      }
    });
  }

  /**
   * 校验下拉框值是否合法
   */
  final void checkComboValue(DynamicObject dy) {
    // Every combo property on the entity type is checked, not a fixed list, and an unset value is
    // left for the mandatory-field check.
    DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
    for (IDataEntityProperty property : properties) {
      if (!(property instanceof ComboProp)) {
        continue;
      }
      String comboValue =
          Optional.ofNullable(property.getValue(dy)).map(Objects::toString).orElse("");
      if (HRStringUtils.isEmpty(comboValue)) {
        continue;
      }
      ComboProp comboProp = (ComboProp) property;
      Set<String> valueSet = comboProp.getComboItems().stream()
          .map(ValueMapItem::getValue).collect(Collectors.toSet());
      // The value is compared as a string against the item values, and the allowed values come
      // from a HashSet, so their order in the message is not fixed.
      if (!valueSet.contains(comboValue)) {
        addMsg(dy, String.format(Locale.ROOT,
            ResManager.loadKDString("%1$s值仅可为“%2$s”", "AbstractContractValidator_7",
                "hr-hlcm-business", new Object[0]), comboProp.getDisplayName(),
            String.join(",", valueSet)));
      }

    }
  }

  /**
   * 校验合同协议类型与人事业务档案的人员身份是否匹配
   */
  protected void checkPosType(DynamicObject dy) {
    // Rows without a personnel file are not matched against a person identity.
    if (Objects.isNull(dy.get("ermanfile"))) {
      return;
    }
    // Only the CON protocol type is restricted, and other protocol types pass whatever postype
    // holds.
    if (ProtocolTypeEnum.CON.getCombKey().equals(dy.getString("protocoltype"))) {
      // getId returns 0 when postype is unset or of another type, and 0 is then compared against
      // the two allowed keys like any other id.
      long posTypeId = getId(dy, "postype");
      // 人员身份不为1010或1040时不匹配
      if (posTypeId != PostypeEnum.FULL.getCombKey() && posTypeId != PostypeEnum.EXPATRIATE.getCombKey()) {
        String msg = ResManager.loadKDString("合同协议类型和人事业务档案不匹配", "AbstractContractValidator_4",
            "hr-hlcm-business", new Object[0]);
        addMsg(dy, msg);
      }
    }
  }

  /**
   * 校验岗位、标准岗位、职位 3 个字段必须且只能有一个不为空
   */
  final void checkPositionMode(DynamicObject dy) {
    Object jobDy = dy.get("curjob");
    Object stdPositionDy = dy.get("curstdpostion");
    Object positionDy = dy.get("curpostion");

    // For example, curjob and curpostion both set give 2, which triggers the "only one" message;
    // none set gives 0, and exactly one set passes.
    int filledCount = (HRObjectUtils.isEmpty(jobDy) ? 0 : 1)
        + (HRObjectUtils.isEmpty(stdPositionDy) ? 0 : 1)
        + (HRObjectUtils.isEmpty(positionDy) ? 0 : 1);

    if (filledCount == 0) {
      addMsg(dy,
          ResManager.loadKDString("岗位编码、标准岗位编码、职位编码必须填写一个。", "AbstractContractValidator_5",
              "hr-hlcm-business", new Object[0]));
    }
    if (filledCount > 1) {
      addMsg(dy, ResManager.loadKDString("岗位编码、标准岗位编码、职位编码只能填写一个。",
          "AbstractContractValidator_6", "hr-hlcm-business", new Object[0]));
    }
  }

  /**
   * A number is a duplicate when any boid other than this row's own is listed under it. With two
   * batch rows both numbered C001 with boids 10 and 11, the list [10, 11] flags both rows. A null
   * number has no map key, so it gets an empty list and no message.
   */
  protected void checkNumber(DynamicObject dy) {
    String number = dy.getString("number");
    List<Long> boList = this.getNumberVsBoList().getOrDefault(number, Collections.emptyList());
    if (boList.stream().anyMatch(bo -> !bo.equals(dy.getLong("boid")))) {
      String msg = ResManager.loadKDString("编码必须唯一", "AbstractContractValidator_3",
          "hr-hlcm-business", new Object[0]);
      addMsg(dy, msg);
    }
  }

  protected List<DynamicObject> getDyList() {
    return dyList;
  }

  public Map<Long, String> getResult() {
    return result;
  }

  /**
   * 添加校验结果信息
   *
   * @param id  实体id
   * @param msg 提示
   */
  protected final void addMsg(Long id, String msg) {
    // Messages accumulate in call order, so "A" followed by "B" is stored as "A;B".
    String oldMsg = result.get(id);
    String newMsg = msg;
    if (HRStringUtils.isNotEmpty(oldMsg)) {
      StringBuilder sb = new StringBuilder(oldMsg);
      newMsg = sb.append(";").append(msg).toString();
    }
    result.put(id, newMsg);
  }

  protected final void addMsg(DynamicObject otDy, String msg) {
    // Results are keyed by the row's "id", not its "boid".
    addMsg(otDy.getLong("id"), msg);
  }

  /**
   * 获取ID
   *
   * @param propertyName 属性名称
   */
  private long getId(DynamicObject dy, String propertyName) {
    // A postype may be held either as a raw Long id or as a referenced object, and any other value
    // maps to 0.
    Object obj = dy.get(propertyName);
    if (obj instanceof Long) {
      return (Long) obj;
    }
    if (obj instanceof DynamicObject) {
      return ((DynamicObject) obj).getLong("id");
    }
    return 0;
  }

  private String getLengthMessage() {
    return ResManager.loadKDString("%1$s长度不能超过%2$s", "AbstractContractValidator_2",
        "hr-hlcm-business", new Object[0]);
  }

  private String getMustInputMessage() {
    return ResManager.loadKDString("有内容未按要求填写：%s", "AbstractContractValidator_1",
        "hr-hlcm-business", new Object[0]);
  }

  private Map<String, List<Long>> getNumberVsBoList() {
    // The map is built on the first checkNumber call and reused for the rest of this validator's
    // lifetime.
    if (this.numberVsIdList == null) {
      Set<String> numberSet = Sets.newHashSetWithExpectedSize(this.dyList.size());
      Set<Long> boIdSet = Sets.newHashSetWithExpectedSize(this.dyList.size());
      this.dyList.forEach(dy -> {
        numberSet.add(dy.getString("number"));
        boIdSet.add(dy.getLong("boid"));
      });
      QFilter numberFilter = new QFilter("number", "in", numberSet);
      // Stored versions of business objects that are in the batch are excluded, so editing a
      // contract does not clash with its own stored number.
      if (!CollectionUtils.isEmpty(boIdSet)) {
        numberFilter.and("boid", "not in", boIdSet);
      }
      // Only current-version records with datastatus 1 and initstatus "2" count as existing
      // holders of a number.
      numberFilter.and("iscurrentversion", "=", '1').and("datastatus", "=", '1').and("initstatus",
          "=", "2");
      DynamicObjectCollection bdList =
          contractHelper.queryOriginalCollection("boid,number", numberFilter.toArray());
      // Batch rows are added on top of the stored rows so that two new rows sharing a number also
      // collide.
      numberVsIdList = Stream.concat(bdList.stream(), dyList.stream())
          .filter(dy -> dy.getString("number") != null)
          .collect(Collectors.groupingBy(dy -> dy.getString("number"),
              Collectors.mapping(dy -> dy.getLong("boid"), Collectors.toList())));
    }
    return numberVsIdList;
  }
}
