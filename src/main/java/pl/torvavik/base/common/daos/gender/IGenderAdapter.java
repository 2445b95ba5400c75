package pl.torvavik.base.common.daos.gender;

/**
 * Converts a {@link Gender} into another library's gender type; set on a Gender constant with
 * {@link Gender#setConversionDelegate(IGenderAdapter)}.
 */
public interface IGenderAdapter {

    /**
     * @param forClass the gender type wanted, e.g. an ad SDK's gender enum
     * @param gender the gender to convert
     * @return the matching value of forClass
     */
    <T> T to(Class<T> forClass, Gender gender);
}
