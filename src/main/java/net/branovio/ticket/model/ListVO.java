/*
 * Paged result list that accumulates across loads. addResultWithNewListVO takes the paging fields
 * from the newer page and appends its results, so results grows while p, size and count describe
 * the latest page.
 */
package net.branovio.ticket.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListVO<T> implements Serializable {
    public boolean isfinal;// 是否为最后一页
    public int p = 0;// 页码
    public int size;// 一页的最大个数
    public int count;// 总的结果个数
    public List<T> results = new ArrayList<>(); //结果

    public void addResultWithNewListVO(ListVO<T> newVO) {
        this.isfinal = newVO.isfinal;
        this.p = newVO.p;
        this.size = newVO.size;
        this.count = newVO.count;
        this.results.addAll(newVO.results);
    }
}
