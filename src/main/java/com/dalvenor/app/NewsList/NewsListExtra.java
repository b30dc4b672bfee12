package com.dalvenor.app.NewsList;

public interface NewsListExtra {
}
