package wwb.xuanqu.singleversion;

/**
 * One tool on the Faxian tab: its name and icon.
 */
public class Faxian {
    private String name;
    private int imageId;

    public Faxian(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
