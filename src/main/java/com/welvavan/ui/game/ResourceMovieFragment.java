package com.welvavan.ui.game;

/**
 * The movie tab (news area with movies, ResourceMovieActivity): the hot list of the movie
 * category (category 36 of board 1).
 */
public class ResourceMovieFragment extends ResourceCatHotFragment {

    static final long MOVIE_CAT_ID = 36;
    static final long MOVIE_TYPE_ID = 1;

    public ResourceMovieFragment() {
        setArguments(ResourceCatHotFragment.newInstance(MOVIE_CAT_ID, MOVIE_TYPE_ID).getArguments());
    }
}
