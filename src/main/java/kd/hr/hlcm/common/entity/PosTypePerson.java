/*
 * Immutable key of position type ID and person ID, with equality and hash over both, so it can
 * serve in sets or maps to spot duplicate pairs.
 */
package kd.hr.hlcm.common.entity;

/**
 * 任职类型 + 人员，用于判断同一人员同一任职类型是否存在多份生效中的合同
 */
public class PosTypePerson {

    /** 任职类型 */
    private final long posTypeId;

    /** 人员 */
    private final long personId;

    public PosTypePerson(long posTypeId, long personId) {
        this.posTypeId = posTypeId;
        this.personId = personId;
    }

    public long getPosTypeId() {
        return posTypeId;
    }

    public long getPersonId() {
        return personId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PosTypePerson)) {
            return false;
        }
        PosTypePerson that = (PosTypePerson) o;
        return posTypeId == that.posTypeId && personId == that.personId;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with multiplier 31, so swapped pairs usually differ: (1,2) gives
        // 31*1+2=33, while (2,1) gives 31*2+1=63.
        return 31 * Long.hashCode(posTypeId) + Long.hashCode(personId);
    }
}
