/*
 * Shows one fragment at a time in a single container. The constructor adds every fragment to the
 * container in a hidden state and then selects index 0. selectFragment shows the fragment at the
 * given index and hides all the others. Each add, show or hide is committed in its own
 * transaction, in list order.
 */
package app.fragment.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class TabFragmentSwitcher {

   private FragmentManager fragmentManager;
   private int containerId;
   private ArrayList<Fragment> fragments;
   private int currentIndex;

   public TabFragmentSwitcher(FragmentManager manager, int containerId,
                              ArrayList<Fragment> fragments) {
      this.fragmentManager = manager;
      this.containerId = containerId;
      this.fragments = fragments;

      initFragments();
   }

   /**
    * 初始化 fragments
    */
   private void initFragments() {
      // 将 fragment 逐个添加到 containerId 中并隐藏
      for (Fragment fragment : fragments) {
         // Each fragment is added and hidden in the same transaction, so it never appears before a
         // selection. commit only schedules the work, and the FragmentManager runs it later.
         fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
      }

      //默认选中的fragment
      selectFragment(0);
   }

   /**
    * 切换对应的 fragment
    */
   public void selectFragment(int index) {

      // 采用遍历，保证同一时间之内 show 的 fragment 只有一个
      for (int i = 0; i < fragments.size(); i++) {
         // An index outside the list hides every fragment and is still stored as currentIndex.
         // With an empty list the loop does nothing.
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         final Fragment fragment = fragments.get(i);

         if (i == index) {
            transaction.show(fragment);
         } else {
            transaction.hide(fragment);
         }
         transaction.commit();
      }

      currentIndex = index;
   }
}
