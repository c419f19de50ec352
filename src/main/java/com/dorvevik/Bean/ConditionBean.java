package com.dorvevik.Bean;

import java.util.List;

/**
 * The options of one filter (Plugin/TypeList/). Plugin/PxList/ returns OtEntity items directly.
 */
public class ConditionBean {

    private List<OtEntity> ot;

    public List<OtEntity> getOt() {
        return ot;
    }

    /**
     * One option. Callers make the "all" entry themselves with Id "0" and TypeName "-1". Compared
     * with equals by identity, which works because selections come from the same lists.
     */
    public static class OtEntity {

        private String Id;
        private String TypeName;

        public OtEntity() {
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setTypeName(String TypeName) {
            this.TypeName = TypeName;
        }

        public String getId() {
            return Id;
        }

        public String getTypeName() {
            return TypeName;
        }
    }
}
