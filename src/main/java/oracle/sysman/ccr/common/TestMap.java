package oracle.sysman.ccr.common;

/**
 * The subtests of a class: a subtest is active when the system property
 * <i>class name</i>.<i>subtest</i> is "true".
 */
public class TestMap
{
    private String m_prefix;

    public TestMap(Class cls)
    {
        m_prefix = cls.getName() + ".";
    }

    public boolean isUnderTest(String subtest)
    {
        // For Foo and "bar", the property Foo.bar must be "true", in any case.
        return Boolean.getBoolean(m_prefix + subtest);
    }
}
