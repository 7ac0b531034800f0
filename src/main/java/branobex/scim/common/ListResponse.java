package branobex.scim.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A SCIM list response (RFC 7644 section 3.4.2): a page of resources with the total count.
 *
 * @param <T> The type of the resources listed.
 */
public class ListResponse<T> implements SCIMObject {

    private int totalResults;
    private Integer startIndex;
    private Integer itemsPerPage;
    private List<T> resources = new ArrayList<T>();

    public ListResponse() {
    }

    public int getTotalResults() {
        return this.totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    /**
     * Returns the 1-based index of the first resource, or null when not set.
     */
    public Integer getStartIndex() {
        return this.startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Returns the number of resources per page, or null when not set.
     */
    public Integer getItemsPerPage() {
        return this.itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    /**
     * Returns the resources.
     *
     * @return The live list, never null.
     */
    public List<T> getResources() {
        return this.resources;
    }

    public void addResource(T resource) {
        this.resources.add(resource);
    }

    /**
     * A list response has no meta data.
     */
    @Override
    public Metadata getMeta() {
        return null;
    }
}
