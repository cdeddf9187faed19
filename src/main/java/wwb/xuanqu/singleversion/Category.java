package wwb.xuanqu.singleversion;

/**
 * One score category, shown as a row of the category list.
 */
public class Category {
    private String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
