import java.util.Date;
import java.util.Random;

/** Generate numbers drawn from a random source. */
class RandomSource{
	protected Random random = new Random(new Date().getTime());

	public RandomSource(){
		
	}
	
	public final int randomBelow(int n){
		int n2 = random.nextInt();
		// Adding 1 before negating avoids overflow on Integer.MIN_VALUE.
		if (n2 < 0) n2 = -(n2+1);// -2^31 -> 2^31 - 1
		// n must be at least 1. The divisor is one more than MAX_VALUE / n, so even MAX_VALUE gives
		// n - 1. For n = 10: 1000000000 / 214748365 gives 4.
		n2 = n2 / (Integer.MAX_VALUE / n + 1);
		return n2;
	}
}
