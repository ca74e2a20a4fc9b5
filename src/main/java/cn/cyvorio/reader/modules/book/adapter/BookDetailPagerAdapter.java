package cn.cyvorio.reader.modules.book.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.cyvorio.reader.base.model.BookPackage;
import cn.cyvorio.reader.modules.book.BookDetailFragment;

import com.solsabex.framework.app.transition.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager holding one BookDetailFragment per book; every set call rebuilds all pages.
 */
public class BookDetailPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseUIFragment> fragments;
    private BookDetailFragment.OnBookListener bookListener;
    private Context context;

    public BookDetailPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.context = context;
    }


    public void setBook(BookPackage bookPackage) {
        this.fragments.clear();

        Bundle bundle = new Bundle();
        bundle.putSerializable("book_info", bookPackage);
        BookDetailFragment fragment = (BookDetailFragment) BaseUIFragment.newFragment(context, BookDetailFragment.class);
        fragment.setArguments(bundle);
        // The listener is copied in when the fragment is created, so call setOnBookListener before
        // setBook or setBooks.
        fragment.setOnBookListener(bookListener);
        fragments.add(fragment);

        // refresh the pages
        notifyDataSetChanged();
    }

    public void setBooks(List<BookPackage> books) {
        this.fragments.clear();

        for (int i = 0; i < books.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("book_info", books.get(i));
            // Book type 2 is set only for the multi-book pages; the single-book page leaves it
            // unset.
            bundle.putInt("params_book_type", 2);
            BookDetailFragment fragment = (BookDetailFragment) BaseUIFragment.newFragment(context, BookDetailFragment.class);
            fragment.setArguments(bundle);
            fragment.setOnBookListener(bookListener);
            fragments.add(fragment);
        }

        // refresh the pages
        notifyDataSetChanged();
    }

    // page fragment at the given position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // POSITION_NONE: no page keeps its position, so all pages are rebuilt on refresh
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page after a refresh, so pages from
        // the old list are not kept.
        return POSITION_NONE;
    }

    // page count
    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setOnBookListener(BookDetailFragment.OnBookListener listener) {
        bookListener = listener;
    }
}
